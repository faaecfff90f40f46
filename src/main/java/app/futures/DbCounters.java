package app.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** Reads finished futures and copies one future's outcome into a completer. */
public final class DbCounters {

  private DbCounters() {
  }

  /** The value of a future that is done; its failure as {@link ExecutionException}. */
  public static Object getDone(final Future future) throws ExecutionException {
    return Futures.getDone(future);
  }

  /** Waits for the value without being interrupted. */
  public static Object getUninterruptibly(final Future future) throws ExecutionException {
    return Uninterruptibles.getUninterruptibly(future);
  }

  /**
   * Completes {@code completer} with the outcome of {@code source} once it finishes. With
   * {@code propagateCancellation}, cancelling the completer's future cancels the source too.
   */
  public static void propagate(final boolean propagateCancellation, final ListenableFuture source,
      final Completer completer, final Executor executor) {
    if (propagateCancellation) {
      completer.addCancellationListener(() -> source.cancel(true), MoreExecutors.directExecutor());
    }
    source.addListener(() -> {
      try {
        completer.set(getDone(source));
      } catch (CancellationException e) {
        completer.setCancelled();
      } catch (ExecutionException e) {
        completer.setException(e.getCause() == null ? e : e.getCause());
      } catch (RuntimeException | Error e) {
        completer.setException(e);
      }
    }, executor);
  }
}
