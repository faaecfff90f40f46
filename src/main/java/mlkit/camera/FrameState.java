package mlkit.camera;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

/**
 * Pause state of a live scanner with the frame it holds while paused (first: state, second: the
 * held frame, third: the frame as a bitmap). Only touched on the main thread.
 */
public final class FrameState {

    public PauseState first;
    public ImageProxy second;
    public Bitmap third;
}
