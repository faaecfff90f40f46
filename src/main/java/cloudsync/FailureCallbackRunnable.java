/*
 * Delivers a task failure to a ResultCallback as a Runnable, so FutureWaitRunnable can post it to
 * the main thread.
 */
package cloudsync;

import java.util.concurrent.ExecutionException;

public final class FailureCallbackRunnable implements Runnable {

    public final int kind;
    public final ResultCallback callback;
    public final ExecutionException error;

    public FailureCallbackRunnable(final ResultCallback callback, final ExecutionException error, final int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        Throwable cause;
        Throwable cause2 ;

        switch (kind){
            case 0:
                // Whatever the kind, the callback receives the task's own exception, or the
                // ExecutionException itself when it has no cause.
                cause = error.getCause() != null ? error.getCause() : error;
                callback.onFailure2(cause);
                break;
            default:
                cause2 = error.getCause() != null ? error.getCause() : error;
                callback.onFailure2(cause2);
        }
    }
}
