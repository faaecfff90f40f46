package cloudsync;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs on the executor and blocks there while waiting for the future; outcomes go to the main
 * thread through AsyncUtils.mainHandler, which must already exist.
 */
public final class FutureWaitRunnable implements Runnable {
    public final long timeoutMillis;
    public final Future future;
    public final ResultCallback callback;

    public FutureWaitRunnable(final long timeoutMillis, final Future future, final ResultCallback callback) {
        this.future = future;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ResultCallback ccallback = callback;
        Future future = this.future;

        Runnable AsyncUtilsrunnable = null;
        try {
            final Object result = future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
            AsyncUtilsrunnable = () -> ccallback.onSuccess(result);
            AsyncUtils.mainHandler.post(AsyncUtilsrunnable);
        } catch (final ExecutionException e) {
                    /* Cancel the operation: the task threw an exception. */
            future.cancel(true);
                    /* Schedule the failure callback to be executed on the main thread. */
            AsyncUtilsrunnable = (Runnable) new FailureCallbackRunnable(callback, e, 1);
            AsyncUtils.mainHandler.post(AsyncUtilsrunnable);
        } catch (final TimeoutException e) {
                    /* Cancel the operation: the task exceeded the given time. */
            future.cancel(true);
                    /* Schedule the failure callback to be executed on the main thread. */
            AsyncUtilsrunnable = () -> ccallback.onFailure2(e);
            AsyncUtils.mainHandler.post(AsyncUtilsrunnable);
        } catch (final InterruptedException ignored) {
                    /* Cancel the operation: this thread has been interrupted. */
            future.cancel(true);
                /* Don't invoke the result handler: we are already being cancelled. */
        } catch (final CancellationException ignored) {
            /* Don't invoke the result handler: the operation was cancelled. */
        }
    }
}
