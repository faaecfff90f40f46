/*
 * Turns a two-finger pinch into a zoom change on a scanner's ZoomController. The owner's flags
 * select the callback: 0 for the OCR scanner activity, any other value for the barcode scanner
 * overlay, which reaches the controls through its activity. Each scale event multiplies the
 * current scale by the gesture factor and passes the result to ZoomController.setScale, which
 * clamps it again.
 */
package app.listeners;

import android.view.ScaleGestureDetector;

import ocr.ui.GestureTouchListener;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

/**
 * Listener for pinch to zoom a scanner by use of 2 finger touches.
 */
public final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

    public PinchZoomListener(GestureTouchListener touchListener) {
        this.owner = touchListener;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector gestureDetector) {
        switch (this.owner.flags) {
            case 0: {
                OCRScannerActivity ocrScannerActivity = (OCRScannerActivity) this.owner.callback;
                ZoomController zoomController = ocrScannerActivity.scannerControls.zoomState;
                float scale = zoomController.scale;
                // The stored scale is clamped first, so the pinch factor is applied to a base
                // inside the allowed range.
                if (scale < zoomController.minScale) {
                    scale = zoomController.minScale;
                } else if (scale > zoomController.maxScale) {
                    scale = zoomController.maxScale;
                }
                // Truncated to two decimals: 2.0 * 1.037 = 2.074 gives 207 / 100 = 2.07. False is
                // passed as fromUser.
                zoomController.setScale((int) (gestureDetector.getScaleFactor() * scale * 100.0F) / 100.0F, false);
                break;
            }
            default: {
                BarcodeScannerOverlay barcodeScannerOverlay = (BarcodeScannerOverlay) this.owner.callback;
                ZoomController zoomController = barcodeScannerOverlay.activity.scannerControls.zoomState;
                float scale = zoomController.scale;
                if (scale < zoomController.minScale) {
                    scale = zoomController.minScale;
                } else if (scale > zoomController.maxScale) {
                    scale = zoomController.maxScale;
                }
                zoomController.setScale((int) (gestureDetector.getScaleFactor() * scale * 100.0F) / 100.0F, false);
                break;
            }
        }
        // Returning true makes the detector measure the next factor from this event rather than
        // from the gesture start.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector gestureDetector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector gestureDetector) {}

    /**
     * The owner of this pinch zoom listener
     */
    public final GestureTouchListener owner;
}
