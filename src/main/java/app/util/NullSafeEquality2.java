package app.util;

/** Null-safe equality: true if both are the same reference or {@code o1} equals {@code o2}. */
public abstract class NullSafeEquality2 {

  public static boolean equalsNullSafe(final Object o1, final Object o2) {
    // Two nulls compare equal, and equals is never called on a null o1.
    return (o1 == o2) || (o1 != null && o1.equals(o2));
  }

}
