package app.util;

import java.util.Set;

public abstract class EnumResolver {

  /**
   * Matching is exact and case-sensitive. A null name or an unknown name returns defaultValue
   * instead of throwing.
   */
  public static <T extends Enum<T>> T parseEnum(Class<T> optionClass, String optionName, T defaultValue) {
    if (optionName != null) {
      try {
        return Enum.valueOf(optionClass, optionName);
      }
      catch (IllegalArgumentException ignored) { }
    }

    return defaultValue;
  }

  // Looks up a constant by name, ignoring case.
  public static <T extends Enum<T>> T enumIgnoreCase(Class<T> optionClass, String optionName, T defaultValue) {
    if (optionName == null) {
      return defaultValue;
    }
    else {
      // getEnumConstants returns null for a non-enum class, so optionClass must be an enum. If two
      // names differ only by case, the one declared first wins.
      for (T type : optionClass.getEnumConstants()) {
        if (type.name().equalsIgnoreCase(optionName)) {
          return type;
        }
      }
      return defaultValue;
    }
  }

  /**
   * Parses the string form of an object as an {@link Integer}.
   *
   * @param o the object to parse; {@code def} is returned if it is null.
   * @param def the default value.
   *
   * @return the parsed value, or {@code def} if there is none or it is not a number.
   */
  public static Integer toInteger(final Object o, final Integer def) {
    return parseInteger(o == null ? null : o.toString(), def);
  }

  /**
   * Parses a string as an {@link Integer}.
   *
   * @param s the string to parse; {@code def} is returned if it is null.
   * @param def the default value.
   *
   * @return the parsed value, or {@code def} if there is none or it is not a number.
   */
  public static int parseInt(final String s, final int def) {
    return parseInteger(s, def);
  }

  public static Integer parseInteger(final String s, final Integer def) {
    if (s != null) {
      try {
        // Accepts an optional sign and digits only. " 5" and "2147483648", which overflows int,
        // both return def.
        return Integer.valueOf(s);
      }
      catch (NumberFormatException skip) {
        /* Intentionally ignored */
      }
    }

    return def;
  }

  public static void scanStrings(String[] toPrint) {
    boolean first = true;

    for (String s : toPrint) {
      if (first) {
        first = false;
      }
    }
   }


  /**
   * A null set returns null and an empty set returns "". For example, {"a", "b"} gives "a;b" in
   * the set's iteration order. Elements must be Strings.
   */
  public static String joinSemicolon(Set setOfFilePaths) {

    if (setOfFilePaths != null) {
      StringBuilder builder = new StringBuilder();
      boolean first = true;
      for (String filePath : (Set<String>) setOfFilePaths) {
        if (first) {
          first = false;
        }
        else {
          builder.append(";");
        }
        builder.append(filePath);
      }
      return builder.toString();
    }
    return null;
  }

}
