package history;

import cloudsync.AuthResult;

/**
 * Contains a timestamp and an array of segments.<br />
 * Only immutable fields.
 */
public final class TimedSegments {

    public final long timestampMillis;
    public final AuthResult[] segments;

    /**
     * The array reference is final, but its elements stay writable by anyone holding it.
     */
    public TimedSegments(long timestampMillis, AuthResult[] segments) {
        this.timestampMillis = timestampMillis;
        this.segments = segments;
    }
}
