package app.text;

import java.util.regex.Pattern;

/**
 * The two-character JSON escapes (backslash and one of " / \ b f n r t) in text the user types.
 */
public final class JsonEscapes {

    public static final Pattern PATTERN = Pattern.compile("\\\\[\"/\\\\bfnrt]");

    private JsonEscapes() {
    }
}
