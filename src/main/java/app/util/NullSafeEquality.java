package app.util;

/** Null-safe comparisons and emptiness checks for objects and strings. */
public abstract class NullSafeEquality {

  public static boolean equal(final Object o1, final Object o2) {
    return NullSafeEquality2.equalsNullSafe(o1, o2);
  }

  public static boolean areEqual(final Object o1, final Object o2) {
    return NullSafeEquality2.equalsNullSafe(o1, o2);
  }

  /** True for null or "". */
  public static boolean isNullOrEmpty(final CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(final CharSequence s) {
    return isNullOrEmpty(s);
  }
}
