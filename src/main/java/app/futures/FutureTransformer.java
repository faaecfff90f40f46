/*
 * Kind-selected helper that either chains step futures or attaches a completer to a held future.
 * As an AsyncFunction it blocks on the held future for a step provider and returns its next step
 * for kind 2 or its first step otherwise, ignoring the input value. As a Describable, kind 0
 * completes the completer with null once the held future finishes, while other kinds pass the
 * future and completer to DbCounters.propagate; both return a label naming the source future.
 */
package app.futures;

import java.util.concurrent.ExecutionException;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import adapter.Describable;
import executors.DirectExecutor;
import inline.SameThreadExecutor;
import com.google.common.util.concurrent.ListenableFuture;
import steps.StepProvider;

public final class FutureTransformer implements Describable, AsyncFunction {
  public final int kind;
  public final ListenableFuture future;

  @Override
  public ListenableFuture apply(Object input) throws InterruptedException, ExecutionException {
    switch (kind) {
      case 2:
        StepProvider step = (StepProvider) input;
        // future.get() blocks the calling thread until the provider is available and rethrows its
        // failure.
        return ((StepProvider) future.get()).nextStep();
      default:
        Void ignored = (Void) input;
        return ((StepProvider) future.get()).firstStep();
    }
  }

  @Override
  public Object describe(Completer listener) {
    switch (kind) {
      case 0:
        CallbackDispatcher completion = new CallbackDispatcher(listener, 0);
        SameThreadExecutor directExecutor = DirectExecutor.directExecutor();
        ListenableFuture source = future;
        source.addListener(completion, directExecutor);
        return "transformVoidFuture [" + source + "]";
      default:
        SameThreadExecutor directExecutor2 = DirectExecutor.directExecutor();
        ListenableFuture source2 = future;
        DbCounters.propagate(false, source2, listener, directExecutor2);
        return "nonCancellationPropagating[" + source2 + "]";
    }
  }

  public FutureTransformer(ListenableFuture listenableFuture, int i2) {
    this.kind = i2;
    this.future = listenableFuture;
  }
}
