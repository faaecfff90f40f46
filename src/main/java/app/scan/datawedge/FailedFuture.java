/*
 * Wraps a non-null Throwable as an immutable failure value; class initialization builds and
 * discards one instance with code 5.
 */
package app.scan.datawedge;

import java.util.Objects;

import errors.ExceptionWithCode;

public final class FailedFuture {

  public final Throwable cause;

  static {
    new FailedFuture(
        new ExceptionWithCode(
            "Failure occurred while trying to finish a future.",
            5));
  }

  public FailedFuture(Throwable cause) {
    Objects.requireNonNull(cause);
    this.cause = cause;
  }
}
