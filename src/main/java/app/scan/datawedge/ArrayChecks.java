package app.scan.datawedge;

import util.StringUtils;

/**
 * Methods for checking array elements.
 */
public abstract class ArrayChecks {

  /**
   * Asserts that the first {@code count} elements of the given array are not null, and otherwise
   * throws a {@link NullPointerException}.
   */
  public static void requireNonNullUpTo(int count, Object[] array) {
    // count must not exceed array.length, or indexing throws. A count of zero or less checks
    // nothing.
    for (int i = 0; i < count; i++) {
      if (array[i] == null) {
        throw new NullPointerException(StringUtils.indexMessage(i, "at index "));
      }
    }
  }
}
