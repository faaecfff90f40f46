package app.dispatch2;

/**
 * The state a scan hand-off shares between threads: the pending work and the database that
 * receives the scans. Both are cleared when a scan is taken.
 */
public final class Channel {
    public Object pending;
    public Object counters;
}
