/*
 * Callable that fails the held completer with a TimeoutException naming the delegate future and
 * the limit in milliseconds, returning whether the completer accepted it; the delegate itself is
 * only described, not cancelled.
 */
package app.futures;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import com.google.common.util.concurrent.ListenableFuture;

public final class TimeoutCallable implements Callable {
  public final ListenableFuture delegate;
  public final Completer listener;
  public final long timeoutMillis;

  public TimeoutCallable(Completer listener, ListenableFuture delegate, long timeoutMillis) {
    this.listener = listener;
    this.delegate = delegate;
    this.timeoutMillis = timeoutMillis;
  }

  @Override
  public final Object call() {
    TimeoutException e2 = new TimeoutException("Future[" + delegate + "] is not done within " + timeoutMillis + " ms.");
    return listener.setException(e2);
  }
}
