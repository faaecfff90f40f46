package util;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The int value of the text, or defaultValue when it is null or no int. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
