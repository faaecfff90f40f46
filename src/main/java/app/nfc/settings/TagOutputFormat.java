/*
 * Output formats for tag IDs and NFC-V data; load falls back to HEX.
 */
package app.nfc.settings;

public enum TagOutputFormat {
  HEX, BASE64, NUMBER, TEXT_ASCII, TEXT_ASCII_PRINTABLE
}
