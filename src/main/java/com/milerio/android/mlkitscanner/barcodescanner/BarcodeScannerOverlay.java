/*
 * Graphic overlay for the scanner preview that shades everything outside a centred region and
 * turns detected barcodes into selections. Graphics in pendingBarcodes and in the
 * BarcodeStabilizer move into the session's frameHelper selection list in two ways: on demand
 * through processPendingBarcodes, or automatically through takeDetectedBarcodes. Each selected
 * graphic's selectedIndex records its position in that list. Work on the graphic lists is done
 * while holding the inherited lock. session and activity, plus visibleRect for
 * processPendingBarcodes, must be assigned before either path runs.
 */
package com.milerio.android.mlkitscanner.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.mlkitscanner.activity.BarcodeScannerActivity;

import androidx.camera.core.ImageProxy;

import java.util.ArrayList;
import java.util.Iterator;

import mlkit.camera.OverlayPaints;

import barcode.overlay.BarcodeGraphic;
import barcode.overlay.BarcodeStabilizer;
import barcode.overlay.ScannerOptions;

import ocr.ui.GestureTouchListener;

import com.google.mlkit.vision.barcode.common.Barcode;

public class BarcodeScannerOverlay extends GraphicOverlay {

    /**
     * Searched by text in findTrackedBarcode; this class only reads it.
     */
    public final ArrayList confirmedBarcodes;
    /**
     * Candidates that both selection paths pick from; iterated under lock.
     */
    public final ArrayList pendingBarcodes;
    public final BarcodeStabilizer tracker;
    public ScannerOptions session = null;
    public final OverlayPaints paints;
    public int viewRotation;
    /**
     * -1 means unset; set back to -1 whenever processPendingBarcodes handles a graphic.
     */
    public long lastFocusTime;
    /**
     * Image-space region set in setImageSourceInfo; it stays empty until then, which skips the
     * shading in onDraw.
     */
    public final Rect previewBounds;
    /**
     * View-space copy of previewBounds, recomputed on each draw.
     */
    public final RectF mappedBounds;
    public BarcodeScannerActivity activity;
    public ImageProxy frame;
    /** A frame that arrived while another was processed; started when that one completes. */
    public ImageProxy pendingFrame;
    public boolean frameInFlight;
    public long frameStartTime;
    public long lastDetectionTime;
    public boolean enabled = true;
    /**
     * Set true after a selection without autoZoom calls finishScanning.
     */
    public boolean scanRequested = false;

    public static final int defaultFlags;

    /**
     * Must be non-null before processPendingBarcodes, which tests each pending graphic's mapped
     * box against it.
     */
    public RectF visibleRect;

    public BarcodeScannerOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.confirmedBarcodes = new ArrayList();
        this.pendingBarcodes = new ArrayList();
        this.tracker = new BarcodeStabilizer(this);
        this.paints = new OverlayPaints(this.getResources());
        // -1 until setViewRotation assigns a value.
        this.viewRotation = -1;
        this.lastFocusTime = -1L;
        Paint paint = new Paint();
        this.previewBounds = new Rect();
        this.mappedBounds = new RectF();
        this.frame = null;
        this.lastDetectionTime = 0L;
        this.setOnTouchListener(new GestureTouchListener(this, context, 1));
        paint.setColor(-16777216);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8.0F);
    }

    @Override
    public final void clear() {
        // Takes the inherited lock, as the selection methods here do, before emptying the graphics
        // list.
        Object lock = this.lock;
        synchronized (lock) {
            this.graphics.clear();
        }
    }

    @Override
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        super.setImageSourceInfo(imageWidth, imageHeight, isFlipped);
        this.previewBounds.set(0, 0, imageWidth, imageHeight);
        // Insets by one eighth on each side, keeping the middle three quarters: a 640x480 image
        // gives the rectangle (80,60)-(560,420).
        this.previewBounds.inset(imageWidth / 8, imageHeight / 8);
    }

    /**
     * Linear search of confirmedBarcodes for the first graphic whose text, as extracted by
     * session.extras, matches the given barcode's text. Returns null when the list is empty or
     * nothing matches; TextUtils.equals treats two null texts as equal.
     */
    public final BarcodeGraphic findTrackedBarcode(Barcode barcode) {
        String value = this.session.extras.getText(barcode);
        Iterator iterator = this.confirmedBarcodes.iterator();

        BarcodeGraphic existing;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            existing = (BarcodeGraphic)iterator.next();
        } while(!TextUtils.equals(value, this.session.extras.getText(existing.barcode)));

        return existing;
    }

    /**
     * Accepts a graphic only if it passes the blacklist check, which applies only when showInfo is
     * on, and it is not already selected. With autoZoom and highQuality, "selected" means a
     * tracked graphic with the same text has selectedIndex >= 0. Otherwise it means the barcode is
     * already in frameHelper.
     */
    public final boolean shouldAccept(BarcodeGraphic graphic) {
        boolean accept = !this.session.showInfo || !graphic.isBlacklisted();
        boolean unselected;
        if (this.session.autoZoom && this.session.highQuality) {
            BarcodeGraphic tracked = this.findTrackedBarcode(graphic.barcode);
            unselected = tracked == null || tracked.selectedIndex < 0;
        } else {
            unselected = this.session.frameHelper.indexOf(graphic.barcode) == -1;
        }
        return accept & unselected;
    }

    /**
     * Acts on at most one pending graphic: the first whose mapped box intersects visibleRect. An
     * already selected graphic is removed from the selection unless showGuides is on; an
     * unselected one is appended if shouldAccept allows it. Returns true once such a graphic is
     * found, even when nothing changed. Returns false when tracker.showHint is false or no box
     * intersects.
     */
    public final boolean processPendingBarcodes() {
        if (!this.tracker.showHint) {
            return false;
        } else {
            boolean result = false;
            Object lock = this.lock;
            synchronized (lock) {
                Iterator iterator = this.pendingBarcodes.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    BarcodeGraphic graphic = (BarcodeGraphic)iterator.next();
                    if (RectF.intersects(graphic.mapBoundingBox(), this.visibleRect)) {
                        if (graphic.selectedIndex >= 0) {
                            if (!this.session.showGuides) {
                                int index = this.session.frameHelper.indexOf(graphic.barcode);
                                if (index != -1) {
                                    graphic.selectedIndex = -1;
                                    ((ArrayList)this.session.frameHelper.selection).remove(index);
                                    this.activity.updateSelectionCount();
                                }
                            }
                        } else if (this.shouldAccept(graphic)) {
                            ArrayList selected = (ArrayList)this.session.frameHelper.selection;
                            // For an ArrayList, add returns true, so index is the new last
                            // position; for example, it is 2 when two barcodes were already
                            // selected.
                            int index = selected.add(graphic.barcode) ? selected.size() - 1 : -1;
                            if (index != -1) {
                                graphic.selectedIndex = index;
                                this.activity.updateSelectionCount();
                                // With autoZoom the barcode is reported to the activity and
                                // scanning goes on; without it the scan ends after an optional
                                // beep, and scanRequested records this.
                                if (this.session.autoZoom) {
                                    this.activity.onBarcodesDetected(new Barcode[]{graphic.barcode});
                                } else {
                                    BarcodeScannerActivity scannerActivity = this.activity;
                                    if (!scannerActivity.settingsViewModel.settings.silent) {
                                        scannerActivity.playBeep();
                                    }
                                    scannerActivity.finishScanning();
                                    this.scanRequested = true;
                                }
                            }
                        }

                        // Stops at the first intersecting graphic whether or not its selection
                        // changed.
                        result = true;
                        this.invalidate();
                        break;
                    }
                }
            }

            if (result) {
                this.lastFocusTime = -1L;
            }

            return result;
        }
    }

    /**
     * Returns the barcodes newly selected by this call, and an empty array unless
     * tracker.readyToSelect is true. Without autoZoom it selects the stabilizer's single barcode
     * once that has been stable for countLimit ms. With autoZoom it selects every pending graphic
     * that shouldAccept allows.
     */
    public final Barcode[] takeDetectedBarcodes() {
        ArrayList results = new ArrayList();
        if (this.tracker.readyToSelect) {
            Object lock = this.lock;
            synchronized (lock) {
                if (!this.session.autoZoom) {
                    // Exactly one stabilized barcode is required; zero or several leave results
                    // empty.
                    if (this.tracker.barcodes.size() == 1) {
                        BarcodeStabilizer stabilizer = this.tracker;
                        long delay = this.session.countLimit;
                        // Example: with countLimit 800 and lastChangeTime 10000, the barcode is
                        // selected once elapsedRealtime reaches 10800; a lastChangeTime of -1
                        // selects nothing.
                        if (stabilizer.lastChangeTime != -1L && stabilizer.lastChangeTime + delay <= SystemClock.elapsedRealtime()) {
                            BarcodeGraphic barcode = (BarcodeGraphic)this.tracker.barcodes.get(0);
                            ArrayList selected = (ArrayList)this.session.frameHelper.selection;
                            int index = selected.add(barcode.barcode) ? selected.size() - 1 : -1;

                            if (index != -1) {
                                barcode.selectedIndex = index;
                                results.add(barcode.barcode);
                            }
                        }
                    }
                } else {
                    Iterator iterator = this.pendingBarcodes.iterator();

                    while(iterator.hasNext()) {
                        BarcodeGraphic pendingBarcode = (BarcodeGraphic)iterator.next();
                        if (this.shouldAccept(pendingBarcode)) {
                            ArrayList selected = (ArrayList)this.session.frameHelper.selection;
                            int index = selected.add(pendingBarcode.barcode) ? selected.size() - 1 : -1;

                            if (index != -1) {
                                pendingBarcode.selectedIndex = index;
                                results.add(pendingBarcode.barcode);
                                this.activity.updateSelectionCount();
                            }
                        }
                    }
                }
            }
        }

        return (Barcode[])results.toArray(new Barcode[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until setImageSourceInfo gives previewBounds a size.
        if (!this.previewBounds.isEmpty()) {
            this.mappedBounds.set(this.previewBounds);
            // Maps the image-space region into the view's coordinates so the shading lines up with
            // the drawn preview.
            this.transformationMatrix.mapRect(this.mappedBounds);
            float width = (float)canvas.getWidth();
            float height = (float)canvas.getHeight();
            Paint black = this.paints.shadingPaint;
            // Four bands (above, below, left and right) cover the whole canvas except the mapped
            // region, which stays unshaded.
            canvas.drawRect(0.0F, 0.0F, width, this.mappedBounds.top, black);
            canvas.drawRect(0.0F, this.mappedBounds.bottom, width, height, black);
            canvas.drawRect(0.0F, this.mappedBounds.top, this.mappedBounds.left, this.mappedBounds.bottom, black);
            canvas.drawRect(this.mappedBounds.right, this.mappedBounds.top, width, this.mappedBounds.bottom, black);
        }
    }

    /**
     * invalidate schedules a redraw so the new rotation takes effect on the next draw.
     */
    public void setViewRotation(int viewRotation) {
        this.viewRotation = viewRotation;
        invalidate();
    }

    static {
        defaultFlags = 0;
    }
}
