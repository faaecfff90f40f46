/*
 * Future that waits for an input future, applies an async function to its value, and completes
 * with the outcome of the future that function returns. run() blocks until the input completes,
 * stores the function's future in resultFuture and attaches a kind-3 DispatchRunnable that copies
 * that outcome into the inherited completer. cancel() hands its interrupt flag to run() through a
 * one-slot queue, and the latch lets get() wait until run() has finished settling the result
 * future.
 */
package app.futures;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import com.google.common.util.concurrent.ListenableFuture;

public final class AsyncTransformFuture extends ForwardingFuture implements Runnable {
  /**
   * Released in run()'s finally block, so passing it means the function has run or been skipped.
   */
  public final CountDownLatch completionLatch;
  public AsyncFunction function;
  public ListenableFuture inputFuture;
  /**
   * Carries cancel()'s mayInterruptIfRunning flag to run(), which takes it only after seeing the
   * delegate cancelled.
   */
  public final LinkedBlockingQueue interruptQueue;
  public volatile ListenableFuture resultFuture;

  @Override
  public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    if (!delegate.isDone()) {
      // Every stage draws on one budget: a 1 s timeout becomes 1,000,000,000 ns, and if the input
      // takes 300 ms only 700,000,000 ns remain for the latch and result. A failed input or result
      // throws that future's own exception here.
      TimeUnit unit2 = TimeUnit.NANOSECONDS;
      if (unit != unit2) {
        timeout = unit2.convert(timeout, unit);
        unit = unit2;
      }
      // Fields are read into locals because run() and the result listener clear them concurrently.
      ListenableFuture listenableFuture2 = inputFuture;
      if (listenableFuture2 != null) {
        long nanoTime = System.nanoTime();
        listenableFuture2.get(timeout, unit);
        timeout -= Math.max(0L, System.nanoTime() - nanoTime);
      }
      long nanoTime2 = System.nanoTime();
      if (!completionLatch.await(timeout, unit)) {
        throw new TimeoutException();
      }
      timeout -= Math.max(0L, System.nanoTime() - nanoTime2);
      ListenableFuture listenableFuture3 = resultFuture;
      if (listenableFuture3 != null) {
        listenableFuture3.get(timeout, unit);
      }
    }
    return delegate.get(timeout, unit);
  }

  @Override
  public final boolean cancel(boolean z) {
    // Only a call that actually cancels the delegate posts a flag, so the one-slot queue receives
    // at most one value.
    if (!delegate.cancel(z)) {
      return false;
    }
    LinkedBlockingQueue linkedBlockingQueue = interruptQueue;
    Boolean valueOf = Boolean.valueOf(z);
    boolean z2 = false;
    while (true) {
      // An interrupt while putting is remembered and the put retried; the interrupt is restored
      // afterward.
      try {
        linkedBlockingQueue.put(valueOf);
        break;
      } catch (InterruptedException unused) {
        z2 = true;
      } catch (Throwable th) {
        if (z2) {
          Thread.currentThread().interrupt();
        }
        throw th;
      }
    }
    if (z2) {
      Thread.currentThread().interrupt();
    }
    ListenableFuture listenableFuture = inputFuture;
    if (listenableFuture != null) {
      listenableFuture.cancel(z);
    }
    ListenableFuture listenableFuture2 = resultFuture;
    if (listenableFuture2 != null) {
      listenableFuture2.cancel(z);
    }
    return true;
  }

  @Override
  public final void run() {
    try {
      try {
        Object b2;
        try {
          // A cancelled input cancels this future without interrupt; a failed input passes its
          // cause to the completer.
          b2 = DbCounters.getUninterruptibly(inputFuture);
        } catch (CancellationException unused) {
          cancel(false);
          return;
        } catch (ExecutionException e2) {
          Throwable cause = e2.getCause();
          Completer canceller = listener;
          if (canceller != null) {
            canceller.setException(cause);
          }
          return;
        }
        ListenableFuture a2 = function.apply(b2);
        resultFuture = a2;
        // If cancel() won the race, the fresh result is cancelled with the flag cancel() posted
        // and not kept.
        if (delegate.isCancelled()) {
          a2.cancel((Boolean) takeUninterruptibly(interruptQueue));
          resultFuture = null;
          return;
        }
        a2.addListener(new DispatchRunnable(this, a2, 3, false), CameraXExecutors.directExecutor());
      } catch (UndeclaredThrowableException e3) {
        Throwable cause2 = e3.getCause();
        Completer canceller2 = listener;
        if (canceller2 != null) {
          canceller2.setException(cause2);
        }
      } catch (Exception e4) {
        Completer canceller3 = listener;
        if (canceller3 != null) {
          canceller3.setException(e4);
        }
      } catch (Error e5) {
        Completer canceller4 = listener;
        if (canceller4 != null) {
          canceller4.setException(e5);
        }
      }
    } finally {
      // Runs on every exit, so get() callers waiting on the latch always continue.
      function = null;
      inputFuture = null;
      completionLatch.countDown();
    }
  }

  @Override
  public final Object get() throws InterruptedException, ExecutionException {
    // Waits for the input, for run() to finish and for the result future, in that order, before
    // reading the delegate.
    if (!delegate.isDone()) {
      ListenableFuture listenableFuture = inputFuture;
      if (listenableFuture != null) {
        listenableFuture.get();
      }
      completionLatch.await();
      ListenableFuture listenableFuture2 = resultFuture;
      if (listenableFuture2 != null) {
        listenableFuture2.get();
      }
    }
    return delegate.get();
  }

  public AsyncTransformFuture(AsyncFunction asyncFunction, ListenableFuture listenableFuture) {
    LinkedBlockingQueue linkedBlockingQueue = new LinkedBlockingQueue(1);
    interruptQueue = linkedBlockingQueue;
    completionLatch = new CountDownLatch(1);
    this.function = asyncFunction;
    // Rejects a null input with NullPointerException.
    listenableFuture.getClass();
    this.inputFuture = listenableFuture;
  }

  /**
   * Blocks for a queue value ignoring interrupts, then re-asserts any interrupt received while
   * waiting.
   */
  public static Object takeUninterruptibly(LinkedBlockingQueue queue) {
    boolean z = false;
    Object value;
    while (true) {
      try {
        value = queue.take();
        break;
      } catch (InterruptedException unused) {
        z = true;
      } catch (Throwable th) {
        if (z) {
          Thread.currentThread().interrupt();
        }
        throw th;
      }
    }
    if (z) {
      Thread.currentThread().interrupt();
    }
    return value;
  }
}
