package app.util;

/** Argument and state checks that throw when a condition fails. */
public abstract class PreconditionChecks {

  public static void checkArgument(final boolean condition) {
    if (!condition) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkArgument(final String message, final boolean condition) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  public static int checkArgumentNonnegative(final int value) {
    if (value < 0) {
      throw new IllegalArgumentException("negative value: " + value);
    }
    return value;
  }

  /** Throws {@link IllegalStateException} with {@code message} (may be null) if the condition fails. */
  public static void checkState(final String message, final boolean condition) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

  public static <T> T checkNotNull(final T value, final String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }
}
