/*
 * Future that forwards every ListenableFuture call to a delegate and carries a completer field for
 * subclasses to finish it with. The one-argument constructor wraps an existing future, rejecting
 * null through getClass(); the no-argument constructor builds its delegate with
 * CallbackToFutureAdapter, passing this object to the handler the adapter invokes with the
 * completer.
 */
package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import libraries.DelegatingHandler;
import com.google.common.util.concurrent.ListenableFuture;

public class ForwardingFuture implements ListenableFuture {
  public final ListenableFuture delegate;
  /**
   * May be null; subclasses and dispatch runnables check it before completing.
   */
  public Completer listener;

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return delegate.cancel(mayInterruptIfRunning);
  }

  @Override
  public Object get() throws InterruptedException, ExecutionException {
    return delegate.get();
  }

  public ForwardingFuture(ListenableFuture future) {
    future.getClass();
    this.delegate = future;
  }

  /**
   * Returns an existing ForwardingFuture as is rather than wrapping it again.
   */
  public static ForwardingFuture wrap(ListenableFuture future) {
    if (future instanceof ForwardingFuture) {
      return (ForwardingFuture) future;
    }
    return new ForwardingFuture(future);
  }

  @Override
  public final void addListener(Runnable listener, Executor executor) {
    delegate.addListener(listener, executor);
  }

  @Override
  public final boolean isCancelled() {
    return delegate.isCancelled();
  }

  @Override
  public final boolean isDone() {
    return delegate.isDone();
  }

  @Override
  public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return delegate.get(timeout, unit);
  }

  public ForwardingFuture() {
    delegate = CallbackToFutureAdapter.getFuture(new DelegatingHandler(this));
  }
}
