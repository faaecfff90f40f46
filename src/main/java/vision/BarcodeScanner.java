package vision;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.demo.GraphicOverlay;

/**
 * An image processor of the camera scanners: the live scanners hand it camera frames, the still
 * scanners a captured bitmap; its graphics go to the overlay.
 */
public interface BarcodeScanner {

    /** Processes one frame; the frame is closed when processing ends. */
    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay);

    /** Processes one still picture. */
    void process(Bitmap bitmap, GraphicOverlay graphicOverlay);

    /** Stops processing and frees the detector. */
    void stop();
}
