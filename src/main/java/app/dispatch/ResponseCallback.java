package app.dispatch;

/**
 * Callback with several roles, chosen by kind, around the object it was made for. Kind 13: the
 * progress and cancel state of a history export, read from its DbJob.
 */
public final class ResponseCallback {

    public final int kind;
    /** The object the callback was made for (kind 13: the DbJob). */
    public final Object job;

    public ResponseCallback(int kind, Object job) {
        this.kind = kind;
        this.job = job;
    }
}
