package app.barcodes;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;

/**
 * The barcode formats of the internal camera scanner in three groups: the common linear codes,
 * the 2D codes and the rest.
 */
public final class SymbologyGroups {
    public static final EnumSet<BarcodeFormat> standardSymbologies = EnumSet.of(
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);
    public static final EnumSet<BarcodeFormat> extendedSymbologies = EnumSet.of(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC);
    public static final EnumSet<BarcodeFormat> additionalSymbologies = EnumSet.of(
            BarcodeFormat.MAXICODE, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_EAN_EXTENSION);

    private SymbologyGroups() {
    }
}
