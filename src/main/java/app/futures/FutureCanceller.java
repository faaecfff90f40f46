/*
 * Runnable that cancels a scheduled future with interruption when run; both kind values take the
 * same path.
 */
package app.futures;

import java.util.concurrent.ScheduledFuture;

public final class FutureCanceller implements Runnable {
  public final int kind;
  public final ScheduledFuture future;

  public FutureCanceller(ScheduledFuture future, int i2) {
    this.kind = i2;
    this.future = future;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        future.cancel(true);
        return;
      default:
        future.cancel(true);
        return;
    }
  }
}
