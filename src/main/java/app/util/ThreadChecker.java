package app.util;

import android.os.Looper;

/** Checks that the caller runs on the main thread. */
public final class ThreadChecker {

  private ThreadChecker() {
  }

  /** Throws {@link IllegalStateException} when called off the main thread. */
  public static void verify() {
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException("Not in application's main thread");
    }
  }
}
