/*
 * Encoding choice: automatic, or forced to text, byte or numeric.
 */
package app.encoding;

public enum EncodingMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC;

    EncodingMode() {
    }
}
