package app.listeners;

import app.adapter.ScannerControls;

/**
 * Holds the zoom scale of a scanner and keeps it between a minimum and a maximum.
 */

public final class ZoomController {


    public ZoomController(ScannerControls scannerContol) {
        this.listener = scannerContol;
    }

    /**
     * Sets the scale, limited to the minimum and maximum scale,
     * and notifies the listener if it changed.
     *
     * @return True, if the scale changed.
     */
    public final boolean setScale(float scale, boolean fromUser) {
        // Below min becomes min, above max becomes max. With the default bounds of 1.0 every
        // request yields 1.0 until the bounds are widened.
        if (scale < this.minScale) {
            scale = this.minScale;
        } else if (scale > this.maxScale) {
            scale = this.maxScale;
        }
        // This is an exact float comparison. The scale is stored even without a listener, but the
        // listener is called only on a real change.
        boolean changed = this.scale != scale;
        this.scale = scale;
        if (changed && this.listener != null) {
            this.listener.applyZoom(scale, fromUser);
        }
        return changed;
    }

    /**
     * The minimum scale allowed, a scale for zoom factor
     *
     * Default value is 1.0F
     */
    public float minScale = 1.0F;

    /**
     * The max scale allowed, a scale for zoom factor
     *
     * Default value is 1.0F
     */
    public float maxScale = 1.0F;

    /**
     * The value of the current zoom.
     *
     * Default value is 1.0F
     */
    public float scale = 1.0F;

    /**
     * Listener notified about zoom changes.
     */
    public final ScannerControls listener;

}
