package session;

import android.content.Context;

import lvl.BackoffPolicy;
import retry.RetryLimiter;

/**
 * One session with a provider: the context it runs in, how many tries it may make and how it backs
 * off between them.
 */
public final class ProviderSession {
    public final Context context;
    public final RetryLimiter retryLimiter;
    public final BackoffPolicy backoffPolicy;

    public ProviderSession(Context context, RetryLimiter retryLimiter, BackoffPolicy backoffPolicy) {
        this.context = context;
        this.retryLimiter = retryLimiter;
        this.backoffPolicy = backoffPolicy;
    }
}
