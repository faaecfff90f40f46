/*
 * Runs ML Kit barcode detection on camera frames and feeds the results into a
 * BarcodeScannerOverlay. processImageProxy stamps the overlay with the frame time and inversion
 * state, then hands the frame to the base class, which detects through detectInImage. onSuccess
 * drops barcodes outside the configured format mask and registers or refreshes BarcodeGraphic
 * entries in confirmedBarcodes. When the overlay is enabled, it also promotes barcodes seen more
 * than accuracy times to pendingBarcodes under the overlay lock, updates the BarcodeStabilizer,
 * and finishes or forwards the scan. stop sets a flag so that later frames are closed unprocessed.
 */
package barcode.overlay;

import android.graphics.Rect;
import android.os.SystemClock;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitscanner.activity.BarcodeScannerActivity;
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

import app.util.BarcodeFormatMapper;

import app.scan.ReadMode;

import app.logging.Logger;
import app.logging.LoggerProvider;

import processor.VisionProcessorBase;

import java.util.Iterator;
import java.util.List;

/**
 * A processor to run the barcode detector.
 */
public final class BarcodeScannerProcessor extends VisionProcessorBase
{

    // Logger
    public static final Logger logger = LoggerProvider.getLogger("mlk:bc:TBarcodeScannerProcessor");

    // Barcode detector 
    public final com.google.mlkit.vision.barcode.BarcodeScanner detector;

    // Defines direct or submitted inverted images are applied
    public final ReadMode inversionMode;

    // Mask for barcode formats (zero if no setting)
    public final int formatMask;

    // Set once the processor is stopped
    public boolean stopped;

    /**
     * Creates the processor for scanning barcodes
     * 
     * @param activity Context.
     * @param invertMode Frame inversion mode.
     * @param formats Configured barcode formats.
     */
    public BarcodeScannerProcessor(final BarcodeScannerActivity activity,
            final ReadMode invertMode, final List formats)
    {
        super(activity);
        BarcodeScannerOptions options = null;

        // A null or empty list leaves options null, so the default client is built and formatMask
        // stays 0, which turns off the format filter in onSuccess.
        if (formats != null && !formats.isEmpty())
        {
            final int[] mask = new int[1];

            // res and mask[0] both end as the OR of every entry; for example, entries 1, 16 and 256
            // give 273. Each entry must be a non-null Integer for these casts.
            int res = (int) formats.get(0);
            int count = 0;

            logger.trace("Enabled barcode formats:");
            logger.trace(" - " + BarcodeFormatMapper.fromBitmask((int) formats.get(0)));
            // Sized one less than the list, because the first entry seeds res and mask[0].
            int[] codes = new int[formats.size() - 1];
            for (int i = 1; i < formats.size(); ++i)
            {
                final int code = (int) formats.get(i);
                codes[count++] = code;
                res |= code;
                logger.trace(" - " + BarcodeFormatMapper.fromBitmask(code));
            }
            mask[0] = (int) formats.get(0);
            for (int i = 0; i < count; ++i)
                mask[0] |= codes[i];
            formatMask = res;

            // Init detector options
            options = new BarcodeScannerOptions.Builder().setBarcodeFormats(mask[0]).build();
        }
        else
        {
            logger.trace("Enabled barcode formats: FORMAT_ALL_FORMATS");
            formatMask = 0;
        }

        if (options != null)
            detector = BarcodeScanning.getClient(options);
        else
            detector = BarcodeScanning.getClient();

        this.inversionMode = invertMode;
    }

    /**
     * Frames of the STANDARD_AND_INVERTED mode are held by the overlay (frame) and the overlay
     * is disabled while they are processed.
     */
    @Override
    public final void processImageProxy(final ImageProxy imageFrame, final GraphicOverlay graphicOverlay)
    {
        // The timestamp is stored as overlay.lastDetectionTime and acts as this frame's identity:
        // in onSuccess, a graphic whose lastSeenTime equals it was reported in this frame.
        final long st = SystemClock.elapsedRealtime();
        if (this.stopped)
        {
            // CameraX delivers no further frames until each ImageProxy is closed, so a stopped
            // processor must still close every frame it receives.
            imageFrame.close();
            return;
        }
        if (graphicOverlay instanceof BarcodeScannerOverlay)
        {
            final BarcodeScannerOverlay overlay = (BarcodeScannerOverlay) graphicOverlay;
            // In STANDARD_AND_INVERTED mode the overlay is disabled and the frame is kept on
            // overlay.frame. onSuccess then still registers barcodes but skips the selection
            // block. In other modes any held frame reference is cleared.
            final boolean both = this.inversionMode == ReadMode.STANDARD_AND_INVERTED;
            overlay.enabled = !both;
            overlay.frame = both ? imageFrame : null;
            overlay.lastDetectionTime = st;
        }
        super.processImageProxy(imageFrame, graphicOverlay);
    }

    @Override
    public final Task<List<Barcode>> detectInImage(final InputImage image)
    {
        // Uses the client built in the constructor, so any format restriction from
        // BarcodeScannerOptions already applies here.
        return this.detector.process(image);
    }

    @Override
    public final void onFailure(final Exception e)
    {
        // A failure is only logged; overlay state is left as processImageProxy set it.
        logger.warnThrowable("Barcode detection failed", e, new Object[0]);
    }

    @Override
    public final boolean onSuccess(final Object results, final GraphicOverlay graphicOverlay)
    {
        final List cbs = (List) results;
        boolean found = false;

        // Disallow wrong barcode formats from scan handling...
        if (graphicOverlay instanceof BarcodeScannerOverlay)
        {
            // Filter wrong barcode formats:
            if (this.formatMask != 0)
            {
                // A barcode passes if its format shares a bit with the mask. With mask 273, format
                // 16 gives 16 and is kept, while format 32 gives 0 and is removed from the results
                // list in place.
                final Iterator cit = cbs.iterator();
                while (cit.hasNext())
                {
                    if ((((Barcode) cit.next()).getFormat() & this.formatMask) == 0)
                    {
                        cit.remove();
                    }
                }
            }

            final BarcodeScannerOverlay overlay = (BarcodeScannerOverlay) graphicOverlay;
            final long detectTimer = overlay.lastDetectionTime;

            // Register or update barcode(s):
            for (final Barcode barcode : (List<Barcode>) cbs)
            {
                // A barcode without a box, or whose box is not fully inside previewBounds, is
                // neither registered nor refreshed.
                final Rect region = barcode.getBoundingBox();
                if (region == null)
                    continue;

                // check and accept frame-only barcodes
                if (!overlay.previewBounds.contains(region))
                    continue;

                // Search known:
                final BarcodeGraphic graphic = overlay.findTrackedBarcode(barcode);
                // A known graphic gets the new time and Barcode object but keeps its seenCount. A
                // new graphic starts at count 0 with lastSeenTime set to this frame's time.
                if (graphic != null)
                {
                    graphic.lastSeenTime = detectTimer;
                    graphic.barcode = barcode;
                }
                else
                {
                    // Register unknown barcode:
                    final BarcodeGraphic newGraphic = new BarcodeGraphic(graphicOverlay,
                            detectTimer, barcode);
                    overlay.confirmedBarcodes.add(newGraphic);
                }
            }

            if (overlay.enabled)
            {
                final ScannerOptions session = overlay.session;
                // && binds tighter than ||, so blocking is (autoZoom and not highQuality) or
                // scanRequested; it decides whether new graphics get a selectedIndex.
                boolean blocking = session.autoZoom && !session.highQuality
                        || overlay.scanRequested;
                final boolean childless = session.showInfo;

                // Update tracked barcodes while holding the overlay lock
                synchronized (overlay.lock)
                {
                    // pendingBarcodes is rebuilt from scratch on every enabled frame.
                    overlay.pendingBarcodes.clear();

                    final Iterator rit = overlay.confirmedBarcodes.iterator();
                    while (rit.hasNext())
                    {
                        BarcodeGraphic known = (BarcodeGraphic) rit.next();
                        final long lastSeen = known.lastSeenTime;
                        int count = known.seenCount;

                        // process barcode
                        final boolean isNew = (count == 0);
                        // With accuracy 2, a graphic seen in consecutive frames counts 1, 2, 3. At
                        // 3 wait becomes true and the count stops rising. From then on, a missed
                        // frame is judged by the age check below rather than by instant removal.
                        final boolean wait = (count > overlay.session.accuracy);

                        BarcodeGraphic processed = null;
                        if (!wait)
                        {
                            // Below the threshold, one missed frame removes the graphic, so
                            // acceptance needs consecutive reports.
                            if (lastSeen == detectTimer)
                            {
                                // reported in the current frame
                                count++;
                                known.seenCount = count;
                            }
                            else
                            {
                                // not reported in the current frame
                                rit.remove();
                                known = null;
                            }
                        }
                        // Only waiting graphics missed in this frame reach here. At up to 250 ms
                        // since last seen they are still handled. Between 250 and 500 ms they stay
                        // tracked but are skipped. Past 500 ms they are removed.
                        if (known != null && lastSeen < detectTimer)
                        {
                            // check status
                            final long spentTime = SystemClock.elapsedRealtime() - lastSeen;
                            if (spentTime <= 250)
                            {
                                processed = known;
                            }
                            if (spentTime > 500)
                            {
                                rit.remove();
                            }
                            known = processed;
                        }

                        // handle barcode...
                        if (known != null)
                        {
                            // isNew was taken before the increment, so a graphic's first frame
                            // only initialises it and never makes it pending.
                            if (isNew)
                            {
                                // initialise new barcode graphic
                                final Barcode curBarcode = known.barcode;
                                if (blocking)
                                    known.selectedIndex = overlay.session.frameHelper.indexOf(curBarcode);
                                // The null test means saveBarcode runs at most once per graphic,
                                // and its result is cached in blacklisted.
                                if (childless && known.blacklisted == null)
                                    known.blacklisted = overlay.activity.saveBarcode(curBarcode);
                                continue;
                            }
                            else if (known.seenCount > overlay.session.accuracy)
                            {
                                // add to pending
                                overlay.pendingBarcodes.add(known);
                                overlay.graphics.add(known);
                            }
                        }
                    }

                    // update stabilize/hint status
                    final BarcodeStabilizer tracker = overlay.tracker;
                    // The old value is kept so the hint is only changed when showHint flips; a
                    // false value passes resource id 0.
                    final boolean showHint = tracker.showHint;
                    BarcodeStabilizer.updateSelection(tracker, overlay.pendingBarcodes);
                    if (showHint != overlay.tracker.showHint)
                    {
                        final BarcodeScannerActivity activity = overlay.activity;
                        activity.hintController.setHintResId(activity.overlay.tracker.showHint
                                ? R.string.mlkit_hint_tap_on_code
                                : 0);
                    }
                }

                // process selection (if focused)
                if (SystemClock.elapsedRealtime() > overlay.lastFocusTime
                        || !overlay.processPendingBarcodes())
                {
                    // Reached when the current time is past lastFocusTime or
                    // processPendingBarcodes returns false. Because || short-circuits,
                    // processPendingBarcodes runs only while lastFocusTime has not yet passed.
                    final Barcode[] frameBarcodes = overlay.takeDetectedBarcodes();
                    if (frameBarcodes.length > 0)
                    {
                        // With autoZoom the barcodes go to the activity. Otherwise the scan ends
                        // and scanRequested is set, which makes blocking true on later frames.
                        if (overlay.session.autoZoom)
                        {
                            overlay.activity.onBarcodesDetected(frameBarcodes);
                        }
                        else
                        {
                            final BarcodeScannerActivity activity = overlay.activity;
                            if (!activity.settingsViewModel.settings.silent)
                            {
                                activity.playBeep();
                            }
                            activity.finishScanning();
                            overlay.scanRequested = true;
                        }
                    }
                }
                // postInvalidate can be called off the UI thread; the redraw is only requested
                // when the overlay is enabled.
                overlay.postInvalidate();
            }

            // found reflects the format-filtered list, so it counts barcodes skipped for a missing
            // or out-of-preview box.
            found = !cbs.isEmpty();
        }

        return (found);
    }

    @Override
    public final void stop()
    {
        super.stop();
        // After this flag is set, processImageProxy closes incoming frames at once, so the closed
        // detector is not used again through that path.
        this.stopped = true;
        this.detector.close();
    }

}
