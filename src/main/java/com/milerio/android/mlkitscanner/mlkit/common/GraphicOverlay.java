package com.milerio.android.mlkitscanner.mlkit.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;
import com.milerio.commons.logger.LoggerFactory;

import geometry.BarcodePosition;
import graphics.DetectionGraphic;
import handlers.SelectionModeHandler;
import keys.DetectionKeys;
import selection.DetectedBarcode;
import selection.SelectionModeListener;

import java.util.ArrayList;

/** A view which renders a series of custom graphics to be overlaid on top of
 * an associated preview (i.e., the camera preview).
 *
 * Supports scaling and mirroring of the graphics relative to the camera's
 * preview properties. Detection items are expressed in terms of an image
 * size and are scaled up to the full view size.
 *
 * Tapping a detection graphic selects or deselects the detected item.
 *
 * Associated {@link OverlayGraphic}
 */
public class GraphicOverlay extends View implements View.OnTouchListener{

    static {
        LoggerFactory.getLogger("mlks:GraphicOverlay");
    }

    /**
     * Guards graphics, detectedItems and the image size and orientation. Drawing, taps and
     * camera-info updates all hold it.
     */
    public final Object lock = new Object();

    public float scaleX = 1.0f;

    public float scaleY = 1.0f;

    public int orientation = 0;

    public int imageWidth, imageHeight;

    public final ArrayList<OverlayGraphic> graphics = new ArrayList<>();

    /**
     * -1 means no tap window is pending.
     */
    public long tapDeadline = -1;

    public float touchDownX;

    public float touchDownY;

    public RectF touchRect;

    // 1: single, 2: multiple, 4: first single, otherwise: first
    public int selectMode = 4;

    public DetectorInfoGraphic detectorInfo;

    public final ArrayList<DetectedBarcode> detectedItems =

            new ArrayList<>();

    /**
     * In milliseconds.
     */
    public int timeFrameForDetection = 500;

    public String pendingKey = null;

    public long lastDetectionTime = -1;

    public SelectionModeListener selectionModeListener;

    public GraphicOverlay(Context context, AttributeSet attrs) {

        super(context, attrs);
        final Paint selectRectOutlinePaint = new Paint();
        selectRectOutlinePaint.setColor(Color.BLACK);
        selectRectOutlinePaint
                .setStyle(Paint.Style.STROKE);
        selectRectOutlinePaint.setStrokeWidth(8.0f);
        setOnTouchListener(this);
    }

    /** Base class for a custom graphics object to be rendered within the
     * graphic overlay.
     *
     * Subclass this and implement the
     * {@link OverlayGraphic#draw(Canvas)} method to define the
     * graphics element.
     */
    public abstract static class OverlayGraphic {

        public final GraphicOverlay overlay;

        public OverlayGraphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /** Draw the graphic on the supplied canvas.
         * Drawing should use the following methods to convert to view coordinates
         *
         * {@link OverlayGraphic#translateX(float)}
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        /** Adjusts the x coordinate from the image's coordinate system to the
         * view coordinate system. */
        public final float translateX(float x) {
            // Orientation 1 mirrors horizontally. With a view width of 1080 and scaleX 2, x = 100
            // maps to 880 instead of 200.
            if (overlay.orientation == 1) {
                return overlay.getWidth() - (x * overlay.scaleX);
            } else {
                return x * overlay.scaleX;
            }
        }

    }

    /** Removes all graphics from the overlay. */
    public final void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Items match on value, or on alternateValue when value is null. Returns -1 when nothing
     * matches, and always returns -1 for a null key. The lock is re-entrant, so calls from
     * handleTap can take it again.
     */
    public final int indexOfDetectedItem(String key) {

        synchronized (lock) {

            for (int i = 0; i < detectedItems.size(); i++) {

                DetectedBarcode detectedItem = detectedItems.get(i);
                String value = detectedItem.value;

                if (value == null) {

                    value = detectedItem.alternateValue;
                }

                if (value != null && value.equals(key)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /** Toggles the selection of the first detection graphic hit by the tap. */
    public final void handleTap(){

        synchronized (lock) {

            boolean hit = false;

            // Only the first graphic whose box meets the touch square is toggled. The break keeps
            // an overlapping second box from flipping too.
            for (OverlayGraphic graphic : graphics) {

                if (graphic instanceof DetectionGraphic) {

                    DetectionGraphic detectionGraphic = (DetectionGraphic)
                            graphic;

                    if (RectF.intersects(detectionGraphic.getBoundingBox(), touchRect)) {

                        hit  = true;

                        // A negative selectionIndex means the item is not selected.
                        final boolean wasSelected =
                                detectionGraphic.selectionIndex >= 0;

                        if (wasSelected) {

                            final int detectionIndex =
                                    indexOfDetectedItem(
                                            DetectionKeys.keyOf(detectionGraphic.barcode));

                            if (detectionIndex != -1) {

                                detectedItems.remove(detectionIndex);
                            }

                        } else {

                            // detectorInfo must already be set when a tap selects a new item.
                            detectedItems.add(new DetectedBarcode(
                                    detectionGraphic.barcode, new BarcodePosition(
                                    detectorInfo.source)));
                        }

                        // Recomputed after the change. It is -1 after a removal and the new list
                        // position after an addition.
                        detectionGraphic.selectionIndex = indexOfDetectedItem(
                                DetectionKeys.keyOf(detectionGraphic.barcode));

                        // Single and first-single modes finish with one selection
                        if (selectMode == 1
                                || selectMode == 4){

                            ((ScannerActivity)getContext()).
                                    collectOverlayBarcodes();
                        }

                        break;
                    }
                }
            }

            if (hit){
                // A hit clears the deadline. A miss leaves it at now plus 500 ms.
                tapDeadline = -1;
            }
        }
    }

    /** Draws the overlay with its associated graphic objects. */
    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        synchronized (lock) {

            // Scale is recomputed only once the image size is known. Until then the last scale,
            // initially 1, applies. Example: a 1080-wide view over a 540-wide image gives scaleX =
            // 2.
            if ((imageWidth != 0) && (imageHeight != 0)) {
                scaleX = (float) getWidth() / (float) imageWidth;
                scaleY = (float) getHeight() / (float) imageHeight;
            }

            for (OverlayGraphic graphic : graphics) {

                // DetectorInfoGraphic entries stay in the list but are never drawn here.
                if (!(graphic instanceof DetectorInfoGraphic)) {

                    graphic.draw(canvas);
                }
            }
        }
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                this.touchDownX = event.getX();
                this.touchDownY = event.getY();

                // Consuming DOWN is needed to receive the matching UP.
                return true;

            case MotionEvent.ACTION_UP:

                // Presses of 500 ms or longer are not taps
                if (event.getEventTime() - event.getDownTime() < 500L){

                    // The finger must move less than the system touch slop on both axes, otherwise
                    // the gesture counts as a drag.
                    final int tapSlop = ViewConfiguration.
                            get(this.getContext())
                            .getScaledTouchSlop();

                    if (Math.abs(this.touchDownX - event.getX())
                            < tapSlop && Math.abs(this.touchDownY -
                            event.getY()) < tapSlop){

                        final float argH = 10;
                        // The hit area is a square 10 mm wide centred on the finger, and useH is
                        // half its side in pixels. At an xdpi of 160, 10 mm is about 63 px, so the
                        // square reaches about ±31.5 px.
                        final float useH = TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_MM,
                                        argH,
                                        getResources()
                                                .getDisplayMetrics()) / 2;

                        tapDeadline = SystemClock.elapsedRealtime()
                                + 500L;

                        touchRect = new RectF(event.getX() - useH,
                                event.getY() - useH,
                                event.getX() + useH,
                                event.getY() + useH);

                        handleTap();
                    }
                }

                return true;

            default:
                // Other actions such as MOVE and CANCEL are not consumed.
                return false;
        }
    }

    /** Sets the size and orientation of the image the detections refer to.
     *
     * @param imageWidth width of the image sent to ML Vision API
     * @param imageHeight height of the image sent to ML Vision API
     * @param orientation orientation of the image
     */
    public void setCameraInfo(int imageWidth, int imageHeight, int orientation) {

        // Holding the lock keeps onDraw from seeing the width from one call combined with the
        // height from another.
        synchronized (lock) {

            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.orientation = orientation;
        }

        postInvalidate();
    }

    /**
     * Sets the selection mode and passes its name on to the registered
     * listener.
     */
    public void setSelectMode(int selectMode){

        // The mode is stored even when no listener is registered.
        this.selectMode = selectMode;

        if (selectionModeListener != null){

            final String modeName;

            switch (selectMode) {
                case 1:
                    modeName = "SELECT_MODE_SINGLE";
                    break;
                case 2:
                    modeName = "SELECT_MODE_MULTIPLE";
                    break;
                case 4:
                    modeName = "SELECT_MODE_FIRST_SINGLE";
                    break;
                default:
                    modeName = "SELECT_MODE_FIRST";
                    break;
            }

            ((SelectionModeHandler) selectionModeListener)
                    .scanner.settings.config.selectMode = modeName;
        }
    }

    public void setOnSelectionModeSet(
            SelectionModeListener listener){

        selectionModeListener = listener;
    }

    public void setTimeFrameForDetection(int timeFrameForDetection) {

        this.timeFrameForDetection = timeFrameForDetection;
    }
}
