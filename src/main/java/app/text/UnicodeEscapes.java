package app.text;

import java.util.regex.Pattern;

/**
 * Unicode escapes (backslash, 'u', four hex digits) in text the user types, e.g. a separator.
 */
public final class UnicodeEscapes {

    public static final Pattern PATTERN = Pattern.compile("\\\\u[0-9a-fA-F]{4}");

    private UnicodeEscapes() {
    }
}
