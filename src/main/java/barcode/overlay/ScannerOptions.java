package barcode.overlay;

import app.dispatch.Signal;

import selection.BarcodeList;

import app.mlkit.BarcodeSettings;
import app.mlkit.SelectMode;

/**
 * Configuration and helper methods.
 */
public final class ScannerOptions
{

    /** Number of reports required before a barcode is accepted. */
    public final int accuracy;

    /** Helper to select or find barcodes in current frame. */
    public final BarcodeList frameHelper;

    /** Barcode selection mode. */
    public final SelectMode mode;

    /** Count limit from the settings. */
    public final int countLimit;

    /** Keep scanner running (until barcode selected). */
    public final boolean autoZoom;

    public final boolean highQuality;

    public final boolean showGuides;

    /** Check detected barcodes against the blacklist. */
    public final boolean showInfo;

    /** Include symbology id prefix? */
    public final Signal extras;

    /**
     * Creates an options object to be applied onto a barcode scanner activity.
     * 
     * @param settings Mlkit scanner settings.
     * @param guidance Activity guidance provided? 
     * @param batch Whether detected barcodes are checked against the blacklist.
     */
    public ScannerOptions(final BarcodeSettings settings, boolean guidance,
            final boolean batch)
    {
        // Used as the seenCount threshold. A barcode becomes pending only when seenCount exceeds
        // it, so a value of 2 needs three consecutive frames.
        this.accuracy = settings.accuracy;
        // BarcodeList gets this object before the remaining fields are assigned; during
        // construction they still hold default values.
        this.frameHelper = new BarcodeList(this);
        this.mode = settings.selectMode;
        this.countLimit = settings.singleResultConfirmationTime;
        this.autoZoom = settings.multiResultEnabled;
        this.highQuality = settings.multiResultAllowDuplicates;
        this.showGuides = guidance;
        this.showInfo = batch;
        // extras.keyOf builds the keys the stabilizer compares, so this flag affects which
        // barcodes count as the same value.
        final boolean includeSymbologyId = settings.includeSymbologyId;
        final Signal extras = new Signal();
        extras.includeSymbologyId = includeSymbologyId;
        this.extras = extras;
    }

}
