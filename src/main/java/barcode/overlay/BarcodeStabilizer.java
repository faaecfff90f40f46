package barcode.overlay;

import android.os.SystemClock;
import android.text.TextUtils;

import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

import java.util.ArrayList;

import app.mlkit.SelectMode;

/**
 * Selects a barcode for auto-focus or activation.
 */
public final class BarcodeStabilizer
{

    public final BarcodeScannerOverlay overlay;

    /** Stabilized barcode graphics (ordered). */
    public final ArrayList barcodes;

    /** Time of last stable barcode value (or -1 if none). */
    public long lastChangeTime;

    /** Resolved stable value (or null). */
    public String stableValue;

    /** Barcode stability recently changed. */
    public boolean changed;

    /** Show selection-required hint. */
    public boolean showHint;

    /**
     * Set only outside MANUAL mode, when a barcode may be taken without a tap.
     */
    public boolean readyToSelect;

    /**
     * Creates the barcode stabilizer.
     *
     * @param overlay Overlay this stabilizer belongs to.
     */
    public BarcodeStabilizer(final BarcodeScannerOverlay overlay)
    {
        this.overlay = overlay;
        this.barcodes = new ArrayList();
        this.lastChangeTime = -1;
        this.stableValue = null;
        this.changed = false;
        this.showHint = false;
        this.readyToSelect = false;
    }

    /**
     * Update stabilizing selection from current set of pending barcodes.
     */
    public static void updateSelection(final BarcodeStabilizer tracker,
            final ArrayList pendingBarcodes)
    {
        // Rebuilt on every call. It holds at most two graphics: the first accepted one, and the
        // first later one whose key differs.
        final ArrayList selected = tracker.barcodes;

        String stable = null;
        selected.clear();

        for (final Object obj : pendingBarcodes)
        {
            final BarcodeGraphic graphic = (BarcodeGraphic) obj;

            if (!tracker.overlay.shouldAccept(graphic))
            {
                // ignore barcode - rule violation...
                continue;
            }

            if (stable == null)
            {
                // new/first valid barcode - start a new stabilization
                stable = tracker.overlay.session.extras.keyOf(graphic.barcode);
                selected.add(graphic);
                continue;
            }

            // Barcodes stable if not more than one distinct value
            if (!TextUtils.equals(stable, tracker.overlay.session.extras.keyOf(graphic.barcode)))
            {
                selected.add(graphic);
                break;
            }
        }

        // main stabilization 
        if (selected.size() == 1)
        {
            // The timestamp restarts only when the stable value differs from the last one. The
            // same value seen again keeps its original time.
            if (!TextUtils.equals(stable, tracker.stableValue))
            {
                tracker.stableValue = stable;
                // False for the first stable value after a reset (lastChangeTime -1). True when
                // one stable value replaces another.
                tracker.changed = (tracker.lastChangeTime != -1);
                tracker.lastChangeTime = SystemClock.elapsedRealtime();
            }
        }
        else
        {
            // No accepted barcode, or two distinct values: all stability state is reset.
            tracker.stableValue = null;
            tracker.changed = false;
            tracker.lastChangeTime = -1;
        }

        // calculate views (use only accepted for hints!)
        final ScannerOptions session = tracker.overlay.session;
        // MANUAL mode shows the hint when anything is accepted and nothing is selected yet, or
        // when autoZoom is on. Other modes show it when autoZoom is off and the frame is ambiguous
        // or has just switched value.
        tracker.showHint = (session.mode == SelectMode.MANUAL
                ? selected.size() != 0 && (session.frameHelper.selection.size() == 0
                        || session.autoZoom)
                : !session.autoZoom && (selected.size() > 1 || tracker.changed));
        tracker.readyToSelect = (session.mode != SelectMode.MANUAL
                && ((!session.autoZoom && session.frameHelper.selection.size() == 0
                        && selected.size() == 1 && !tracker.changed)
                || (session.autoZoom && selected.size() != 0)));
    }

}
