/*
 * Reacts to taps on a scanner screen, choosing behaviour from the owner's flags, as the pinch
 * listener does. With flags 0 the callback is the OCR scanner activity, and a confirmed single tap
 * takes a picture. With any other value the callback is the barcode scanner overlay, and a tap
 * moves its focus rectangle to the touch point. Every other gesture returns false.
 */
package app.listeners;

import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;

import ocr.ui.GestureTouchListener;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

/**
 * Listener for tapping events on the screen of a scanner.
 */
public final class TapListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    public TapListener(GestureTouchListener callback) {
        this.owner = callback;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {}

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {}

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        boolean wasHandled = false;
        switch (this.owner.flags) {
            case 0:
                break;
            default:
                BarcodeScannerOverlay barcodeScannerOverlay = (BarcodeScannerOverlay) this.owner.callback;
                // Half of 10 mm converted to pixels for the current display, so the rectangle is
                // 10 mm wide and tall and centred on the tap.
                float focusRectHalfSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10.0F, barcodeScannerOverlay.getResources().getDisplayMetrics()) / 2.0F;
                // Set 500 ms past the current elapsed real time.
                barcodeScannerOverlay.lastFocusTime = SystemClock.elapsedRealtime() + 500L;
                barcodeScannerOverlay.visibleRect = new RectF(e.getX() - focusRectHalfSize, e.getY() - focusRectHalfSize, e.getX() + focusRectHalfSize, e.getY() + focusRectHalfSize);
                // Called only after lastFocusTime and visibleRect hold the new values.
                barcodeScannerOverlay.processPendingBarcodes();
                wasHandled = true;
                break;
        }
        return wasHandled;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        boolean wasHandled = false;
        // The picture is taken here rather than in onSingleTapUp, because GestureDetector calls
        // this only once the tap is known not to begin a double tap.
        switch (owner.flags) {
            case 0:
                OCRScannerActivity ocrScannerActivity = (OCRScannerActivity) owner.callback;
                ocrScannerActivity.takePicture();
                wasHandled = true;
                break;
            default:
                break;
        }
        return wasHandled;
    }

    /**
     * The owner of this tap listener
     */
    public final GestureTouchListener owner;
}
