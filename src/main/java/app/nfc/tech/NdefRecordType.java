package app.nfc.tech;

/**
 * NDEF record types that give output text.
 */
public enum NdefRecordType {
    TEXT, URI
}
