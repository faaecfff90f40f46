package barcode.overlay;

import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.scan.ui.DispatchingCallback;

import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitscanner.activity.BarcodeScannerActivity;
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

import d0.h1_2;
import d0.r0_2;
import d0.u0;

import app.util.BarcodeFormatMapper;

import g0.g_2;

import imaging.FrameInverter;

import inversion.InversionMode;

import app.logging.Logger;
import app.logging.LoggerProvider;

import processing.FrameCallback;
import processing.FrameReleaser;
import processing.VisionProcessorBase;

import vision.CancelFlag;
import vision.SensorListener;

import wc.a_2;

import y7.l_2;
import y7.n_2;

import java.util.Iterator;
import java.util.List;

/**
 * A processor to run the barcode detector.
 */
public final class BarcodeScannerProcessor extends VisionProcessorBase
{

    // Logger
    public static final Logger logger = LoggerProvider.getLoggerForName("mlk:bc:TBarcodeScannerProcessor");

    // Barcode detector 
    public final yc.c_2 detector;

    // Defines direct or submitted inverted images are applied
    public final InversionMode inversionMode;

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
            final InversionMode invertMode, final List formats)
    {
        super(activity);
        // Stays null when no formats are given, and the detector is then built with yc.c_2.d0.
        uc.b_2 options = null;

        if (formats != null && !formats.isEmpty())
        {
            final bh.a_2 mask = new bh.a_2();
            mask.q = 0;

            // res and mask.q both end as the OR of every entry; for example, entries 1, 16 and 256
            // give 273. Each entry must be a non-null Integer for these casts.
            int res = (int) formats.get(0);
            int count = 0;

            logger.trace("Enabled barcode formats:");
            logger.trace(" - " + BarcodeFormatMapper.fromBitmask((int) formats.get(0)));
            // Sized one less than the list, because the first entry seeds res and mask.q.
            int[] codes = new int[formats.size() - 1];
            for (int i = 1; i < formats.size(); ++i)
            {
                final int code = (int) formats.get(i);
                codes[count++] = code;
                res |= code;
                logger.trace(" - " + BarcodeFormatMapper.fromBitmask(code));
            }
            mask.q = (int) formats.get(0);
            for (int i = 0; i < count; ++i)
                mask.q |= codes[i];
            // A nonzero mask turns on the format filter in onSuccess. If every entry is 0, the
            // mask is 0 and the filter is off.
            formatMask = res;

            // Init detector options
            options = new uc.b_2(mask.q, null);
        }
        else
        {
            logger.trace("Enabled barcode formats: FORMAT_ALL_FORMATS");
            formatMask = 0;
        }

        sc.f_2 reg = sc.f_2.c();
        if (options != null)
            detector = ((yc.b_2) reg.a(yc.b_2.class))
                    .a(options);
        else
            detector = ((yc.b_2) reg.a(yc.b_2.class))
                    .a(yc.c_2.d0);

        this.inversionMode = invertMode;
    }

    @Override
    public final void processImageProxy(final h1_2 imageFrame, final GraphicOverlay graphicOverlay)
    {
        final long st = SystemClock.elapsedRealtime();
        // After stop(), frames are closed right away and never reach the closed detector.
        if (this.stopped)
        {
            imageFrame.close();
            return;
        }
        final InversionMode mode = this.inversionMode;

        final CancelFlag flag = this.executor;
        final r0_2 metadata = imageFrame.Q;
        final u0 image = imageFrame.H;
        final n_2 task;

        // On this path the frame is not closed here. It is stored in overlay.frame, and completion
        // goes to the overlay instead of a FrameReleaser. enabled = false makes onSuccess skip
        // tracking for this pass.
        if (mode == InversionMode.STANDARD_AND_INVERTED
                && graphicOverlay instanceof BarcodeScannerOverlay)
        {
            // Get overlay to process image flip...
            final BarcodeScannerOverlay overlay = (BarcodeScannerOverlay) graphicOverlay;
            overlay.enabled = false;
            overlay.frame = imageFrame;
            overlay.lastDetectionTime = st;

            final zc.a_2 frame = zc.a_2.a(image.w(),
                    metadata.a());

            task = this.detectInImage(frame);
            final long ms1 = SystemClock.elapsedRealtime();
            task.d(flag, new FrameCallback(this, 0L, ms1, graphicOverlay, true));
            task.b(flag, new DispatchingCallback(5, this, graphicOverlay));
            task.a(new DispatchingCallback(25, this, overlay));
        }
        else
        {
            if (graphicOverlay instanceof BarcodeScannerOverlay)
            {
                ((BarcodeScannerOverlay) graphicOverlay).enabled = true;
                ((BarcodeScannerOverlay) graphicOverlay).lastDetectionTime = st;
            }
            // The frame is inverted in place before the detector input is built from its image.
            if (mode == InversionMode.INVERTED)
                FrameInverter.invert(imageFrame);

            final zc.a_2 frame = zc.a_2.a(image.w(),
                    metadata.a());

            task = this.detectInImage(frame);
            final long ms1 = SystemClock.elapsedRealtime();
            task.d(flag, new FrameCallback(this, st, ms1, graphicOverlay, true));
            task.b(flag, new DispatchingCallback(5, this, graphicOverlay));
            // On this path the frame goes to FrameReleaser, unlike the other path where the
            // overlay keeps it.
            task.a(new FrameReleaser(imageFrame, 1));
        }
    }

    @Override
    public final n_2 detectInImage(final zc.a_2 image)
    {
        final yc.c_2 detector = this.detector;
        final n_2 rawTask = detector.d(image);
        final ee.c_2 continuation = new ee.c_2(detector, image.c, image.d);
        final g_2 executor = y7.i_2.a;
        final n_2 task = new n_2();
        final l_2 listener = new l_2(executor, continuation, task);
        rawTask.b.t(listener);
        rawTask.q();
        return task;
    }

    @Override
    public final void onFailure(final Exception e)
    {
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
                // Changes the results list in place, so removed barcodes are neither tracked nor
                // counted in the returned value.
                final Iterator cit = cbs.iterator();
                while (cit.hasNext())
                {
                    if ((((a_2) cit.next()).a() & this.formatMask) == 0)
                    {
                        cit.remove();
                    }
                }
            }

            final BarcodeScannerOverlay overlay = (BarcodeScannerOverlay) graphicOverlay;
            // Every barcode from this frame gets the same stamp. Tracking compares lastSeenTime
            // with it to tell whether a graphic was reported in this frame.
            final long detectTimer = overlay.lastDetectionTime;

            // Register or update barcode(s):
            for (final a_2 barcode : (List<a_2>) cbs)
            {
                // Barcodes with no box, or outside the preview, are not tracked but still count
                // toward the returned value.
                final Rect region = barcode.b;
                if (region == null)
                    continue;

                // check and accept frame-only barcodes
                if (!overlay.previewBounds.contains(region))
                    continue;

                // Search known:
                final BarcodeGraphic graphic = overlay.findTrackedBarcode(barcode);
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
                // && binds tighter than ||, so a pending scan request blocks regardless of the
                // other settings.
                boolean blocking = session.autoZoom && !session.highQuality
                        || overlay.scanRequested;
                final boolean childless = session.showInfo;

                // Update tracked barcodes while holding the overlay lock
                synchronized (overlay.lock)
                {
                    overlay.pendingBarcodes.clear();

                    final Iterator rit = overlay.confirmedBarcodes.iterator();
                    while (rit.hasNext())
                    {
                        BarcodeGraphic known = (BarcodeGraphic) rit.next();
                        final long lastSeen = known.lastSeenTime;
                        int count = known.seenCount;

                        // process barcode
                        final boolean isNew = (count == 0);
                        // Once seenCount exceeds the threshold, the count stops rising and a
                        // missed frame no longer removes the graphic at once. Removal then goes by
                        // elapsed time.
                        final boolean wait = (count > overlay.session.formats);

                        BarcodeGraphic processed = null;
                        if (!wait)
                        {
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
                        // Reached only for confirmed graphics not seen in this frame. One last
                        // seen 200 ms ago is still drawn and pending. At 300 ms it stays tracked
                        // but hidden, and after 500 ms it is removed.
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
                            if (isNew)
                            {
                                // initialise new barcode graphic
                                final a_2 curBarcode = known.barcode;
                                if (blocking)
                                    known.selectedIndex = overlay.session.frameHelper.indexOf(curBarcode);
                                if (childless && known.blacklisted == null)
                                    known.blacklisted = overlay.activity.saveBarcode(curBarcode);
                                // A new graphic never becomes pending in its first frame.
                                continue;
                            }
                            else if (known.seenCount > overlay.session.formats)
                            {
                                // add to pending
                                overlay.pendingBarcodes.add(known);
                                overlay.graphics.add(known);
                            }
                        }
                    }

                    // update stabilize/hint status
                    final BarcodeStabilizer tracker = overlay.tracker;
                    // The old value is kept so the activity is told only when the hint changes; 0
                    // clears the hint.
                    final boolean showHint = tracker.showHint;
                    BarcodeStabilizer.updateSelection(tracker, overlay.pendingBarcodes);
                    if (showHint != overlay.tracker.showHint)
                    {
                        final BarcodeScannerActivity activity = overlay.activity;
                        activity.orientationTracker.showHint(activity.overlay.tracker.showHint
                                ? R.string.mlkit_hint_tap_on_code
                                : 0);
                    }
                }

                // process selection (if focused)
                if (SystemClock.elapsedRealtime() > overlay.lastFocusTime
                        || !overlay.processPendingBarcodes())
                {
                    final a_2[] frameBarcodes = overlay.takeDetectedBarcodes();
                    if (frameBarcodes.length > 0)
                    {
                        if (overlay.session.autoZoom)
                        {
                            overlay.activity.onBarcodesDetected(frameBarcodes);
                        }
                        else
                        {
                            final BarcodeScannerActivity activity = overlay.activity;
                            if (!activity.viewModel3.config.beepDisabled)
                            {
                                activity.playBeep();
                            }
                            activity.finishScanning();
                            // Setting scanRequested makes blocking true on every later frame.
                            overlay.scanRequested = true;
                        }
                    }
                }
                overlay.postInvalidate();
            }

            // Reflects the filtered list, including barcodes skipped for having no box or lying
            // outside the preview.
            found = !cbs.isEmpty();
        }

        return (found);
    }

    @Override
    public final void stop()
    {
        this.executor.cancelled.set(true);
        this.shutdown = true;
        this.frameCount = 0;
        this.frameLatencyTotal = 0L;
        this.frameLatencyMax = 0L;
        // Minimum latencies restart at Long.MAX_VALUE so the next sample becomes the minimum.
        this.frameLatencyMin = Long.MAX_VALUE;
        this.detectorLatencyTotal = 0L;
        this.detectorLatencyMax = 0L;
        this.detectorLatencyMin = Long.MAX_VALUE;
        this.timer.cancel();
        final SensorListener sensor = this.sensorListener;
        ((SensorManager) sensor.sensorManager).unregisterListener(sensor);
        // stopped is set before the detector is closed, so later frames are closed in
        // processImageProxy instead of reaching it.
        this.stopped = true;
        this.detector.close();
    }

}
