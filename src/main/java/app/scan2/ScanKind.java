package app.scan2;

/**
 * The kind of a scan request.
 */
public enum ScanKind
{
    BARCODE,

    IMAGE,

    NFC,

    OCR
}
