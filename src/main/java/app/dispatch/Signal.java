package app.dispatch;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * Holder with several roles. For the device's data assembly it is the monitor the assembly thread
 * waits on; flag tells it that the idle timeout fired. For the ML Kit barcode scanner it turns
 * detected barcodes into values, with the AIM symbology identifier in front when
 * includeSymbologyId is set.
 */
public final class Signal {
    public boolean flag;
    public boolean includeSymbologyId;

    /** The decoded text of the barcode. */
    public String getText(final Barcode barcode) {
        return barcode.getRawValue();
    }

    /** The value the scanner returns for the barcode. */
    public String toValue(final Barcode barcode) {
        final String text = barcode.getRawValue();
        return includeSymbologyId ? symbologyId(barcode.getFormat()) + text : text;
    }

    /** Barcodes with equal keys count as the same code. */
    public String keyOf(final Barcode barcode) {
        return toValue(barcode);
    }

    private static String symbologyId(final int format) {
        switch (format) {
            case Barcode.FORMAT_CODE_128: return "]C0";
            case Barcode.FORMAT_CODE_39: return "]A0";
            case Barcode.FORMAT_CODE_93: return "]G0";
            case Barcode.FORMAT_CODABAR: return "]F0";
            case Barcode.FORMAT_DATA_MATRIX: return "]d1";
            case Barcode.FORMAT_EAN_8: return "]E4";
            case Barcode.FORMAT_EAN_13:
            case Barcode.FORMAT_UPC_A:
            case Barcode.FORMAT_UPC_E: return "]E0";
            case Barcode.FORMAT_ITF: return "]I0";
            case Barcode.FORMAT_QR_CODE: return "]Q1";
            case Barcode.FORMAT_PDF417: return "]L2";
            case Barcode.FORMAT_AZTEC: return "]z0";
            default: return "";
        }
    }
}
