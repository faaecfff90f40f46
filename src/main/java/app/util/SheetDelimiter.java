package app.util;

/**
 * Separators and delimiters as the settings and web forms give them: written with escapes such
 * as {@code \n}, {@code \t}, {@code \r}, {@code \\} and {@code \\uXXXX}.
 */
public abstract class SheetDelimiter {

  /** Replaces the escapes by the characters they stand for; null stays null. */
  public static String decode(final String value) {
    if (value == null || value.indexOf('\\') < 0) {
      return value;
    }
    final StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      if (c != '\\' || i + 1 >= value.length()) {
        sb.append(c);
        continue;
      }
      final char next = value.charAt(++i);
      switch (next) {
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 't': sb.append('\t'); break;
        case '\\': sb.append('\\'); break;
        case 'u':
          if (i + 4 < value.length()) {
            try {
              sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
              i += 4;
              break;
            } catch (NumberFormatException ignored) {
              // not an escape: kept as written
            }
          }
          sb.append('\\').append(next);
          break;
        default:
          sb.append('\\').append(next);
      }
    }
    return sb.toString();
  }

  public static String parse(final String value) {
    return decode(value);
  }

  public static String parseDelimiter(final String value) {
    return decode(value);
  }

  public static String toSeparator(final String value) {
    return decode(value);
  }

  public static String lineSeparator(final String value) {
    return decode(value);
  }

  /** Escapes a value for a JSON string literal. */
  public static String escape(final String value) {
    if (value == null) {
      return "";
    }
    final StringBuilder sb = new StringBuilder(value.length() + 8);
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }
}
