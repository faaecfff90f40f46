package util;

import java.util.Iterator;

/** Builds messages and names by joining the string forms of their parts. */
public abstract class StringUtils {

  /** The parts' string forms, one after the other ("null" for a null part). */
  public static String concat(final Object... parts) {
    return newBuilder(parts).toString();
  }

  public static String concatAll(final Object... parts) {
    return concat(parts);
  }

  public static String join(final Object... parts) {
    return concat(parts);
  }

  public static String format(final Object... parts) {
    return concat(parts);
  }

  public static String concatNumber(final String prefix, final long number, final String suffix) {
    return concat(prefix, number, suffix);
  }

  public static String buildMessage(final String prefix, final long number, final String suffix) {
    return concat(prefix, number, suffix);
  }

  /** {@code prefix} followed by {@code value}. */
  public static String withPrefix(final Object value, final String prefix) {
    return concat(prefix, value);
  }

  public static String concatInt(final int value, final String prefix) {
    return concat(prefix, value);
  }

  public static String indexMessage(final int index, final String prefix) {
    return concat(prefix, index);
  }

  public static StringBuilder newBuilder(final Object... parts) {
    final StringBuilder sb = new StringBuilder();
    for (Object part : parts) {
      sb.append(part);
    }
    return sb;
  }

  public static StringBuilder concatToBuilder(final Object... parts) {
    return newBuilder(parts);
  }

  /** The error for an iterator that still holds elements where none were expected. */
  public static IllegalArgumentException invalidElement(final Iterator<?> iterator) {
    final StringBuilder sb = new StringBuilder("expected no element but was: <");
    boolean first = true;
    while (iterator.hasNext()) {
      if (!first) {
        sb.append(", ");
      }
      sb.append(iterator.next());
      first = false;
    }
    return new IllegalArgumentException(sb.append('>').toString());
  }
}
