package lvl;

/** How often a licence check is retried after the service could not answer. */
public final class BackoffPolicy {

    public final int maxRetries;
    public int retries;

    public BackoffPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /** Counts one more try; false once the tries are used up. */
    public boolean retry() {
        return ++retries <= maxRetries;
    }
}
