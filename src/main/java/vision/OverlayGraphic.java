package vision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.mlkit.vision.demo.GraphicOverlay;

/**
 * Draws the captured still picture under the other graphics of the overlay, filling the overlay.
 */
public final class OverlayGraphic extends GraphicOverlay.OverlayGraphic {

    public final Bitmap bitmap;

    public OverlayGraphic(final GraphicOverlay overlay, final Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, graphicOverlay.getWidth(), graphicOverlay.getHeight()), null);
        }
    }
}
