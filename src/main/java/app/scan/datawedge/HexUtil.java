package app.scan.datawedge;

/**
 * Hex text of byte arrays, for tag IDs and NFC data dumps.
 */
public final class HexUtil {

    private HexUtil() {
    }

    /** Two hex digits per byte, joined by the separator. */
    public static String toHexString(final String separator, final boolean lowercase, final byte[] bytes) {
        return join(separator, lowercase, bytes, false);
    }

    /** As toHexString, with the bytes in reverse order. */
    public static String toHexStringReversed(final String separator, final boolean lowercase, final byte[] bytes) {
        return join(separator, lowercase, bytes, true);
    }

    /** Uppercase hex of length bytes from start, 16 bytes a line, bytes parted by spaces. */
    public static String toHex(final int start, final int length, final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        final int end = Math.min(bytes.length, start + length);
        for (int i = Math.max(0, start); i < end; i++) {
            if (sb.length() > 0) {
                sb.append(((i - start) % 16 == 0) ? '\n' : ' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    private static String join(final String separator, final boolean lowercase, final byte[] bytes, final boolean reversed) {
        if (bytes == null) {
            return "";
        }
        final String format = lowercase ? "%02x" : "%02X";
        final StringBuilder sb = new StringBuilder();
        for (int n = 0; n < bytes.length; n++) {
            if (n > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(String.format(format, bytes[reversed ? bytes.length - n - 1 : n] & 0xFF));
        }
        return sb.toString();
    }
}
