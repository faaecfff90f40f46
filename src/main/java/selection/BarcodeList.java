package selection;

import barcode.overlay.ScannerOptions;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;

/**
 * The barcodes the user (or the automatic mode) selected in the ML Kit scanner, in selection
 * order. Barcodes with the same value key count as the same selection.
 */
public final class BarcodeList {

    public final ScannerOptions options;
    public final ArrayList<Barcode> selection = new ArrayList<>();

    public BarcodeList(final ScannerOptions options) {
        this.options = options;
    }

    /** Position of the barcode's value among the selected ones, or -1. */
    public int indexOf(final Barcode barcode) {
        final String key = options.extras.keyOf(barcode);
        for (int i = 0; i < selection.size(); i++) {
            if (key.equals(options.extras.keyOf(selection.get(i)))) {
                return i;
            }
        }
        return -1;
    }
}
