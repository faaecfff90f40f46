/*
 * Runnable that completes a completer: kind 0 sets a null result, and every other kind fails it
 * with a fixed snapshot-not-ready exception.
 */
package app.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

public final class CallbackDispatcher implements Runnable {
  public final Completer listener;
  public final int kind;

  public CallbackDispatcher(Completer listener, int i2) {
    this.kind = i2;
    this.listener = listener;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        listener.set(null);
        return;
      default:
        Exception e2 = new Exception("Failed to snapshot: OpenGLRenderer not ready.");
        listener.setException(e2);
        return;
    }
  }
}
