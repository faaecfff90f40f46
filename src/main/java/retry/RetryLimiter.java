package retry;

/**
 * The number of tries a session may make before it gives up.
 */
public final class RetryLimiter {
    public final int maxTries;

    public RetryLimiter(int maxTries) {
        this.maxTries = maxTries;
    }
}
