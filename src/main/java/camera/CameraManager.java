package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the device camera (android.hardware.Camera) for the ZXing capture screen, runs its
 * preview and hands single preview frames to the decoder. In portrait the preview is turned by
 * 90 degrees and frames are turned back before decoding.
 */
public final class CameraManager {

    public final Context context;
    public final boolean landscape;
    public Camera camera;
    public int cameraId;
    public boolean previewing;
    public boolean torchOn;
    /** Last open error (-1), or 0. */
    public int error;
    public Point previewSize;
    /** Decoded part of the frame, in preview coordinates. */
    public Rect framingRect;

    public CameraManager(final Context context, final boolean landscape) {
        this.context = context;
        this.landscape = landscape;
    }

    public final synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera of cameraId, shows its preview on the surface and starts the preview. */
    public final synchronized void openDriver(final SurfaceHolder holder) throws IOException {
        if (camera == null) {
            final Camera opened = Camera.open(cameraId);
            if (opened == null) {
                throw new IOException("Camera " + cameraId + " cannot be opened");
            }
            camera = opened;
        }
        final Camera.Parameters parameters = camera.getParameters();
        final Camera.Size size = parameters.getPreviewSize();
        previewSize = (size != null) ? new Point(size.width, size.height) : new Point(640, 480);
        framingRect = null;
        camera.setDisplayOrientation(landscape ? 0 : 90);
        camera.setPreviewDisplay(holder);
        startPreview();
    }

    public final synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public final synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public final synchronized void closeDriver() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        torchOn = false;
    }

    /** Uses the next camera from the next open on. */
    public final synchronized void switchCamera() {
        final int count = Camera.getNumberOfCameras();
        cameraId = (count > 0) ? (cameraId + 1) % count : 0;
    }

    public final synchronized boolean isTorchSupported() {
        if (camera == null) {
            return false;
        }
        final List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public final void enableTorch() throws IOException {
        setTorch(true);
    }

    public final synchronized void setTorch(final boolean on) throws IOException {
        if (camera == null) {
            throw new IOException("Camera is not open");
        }
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        torchOn = on;
    }

    public final void setError(final int error) {
        this.error = error;
    }

    /** The next preview frame goes to the handler as message `what` (obj: data, arg1/arg2: size). */
    public final synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback((data, cam) -> {
                final Point size = previewSize;
                handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
            });
        }
    }

    /** The middle part of the frame that is decoded: 5/8 of each side, in frame coordinates. */
    public final synchronized Rect getFramingRect() {
        if (framingRect == null && previewSize != null) {
            final int width = previewSize.x * 5 / 8;
            final int height = previewSize.y * 5 / 8;
            final int left = (previewSize.x - width) / 2;
            final int top = (previewSize.y - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * The luminance of the framing rect of a YUV (NV21) frame, turned upright first when the screen
     * is in portrait.
     */
    public final PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        final Rect rect = getFramingRect();
        if (rect == null) {
            return null;
        }
        if (!landscape) {
            final byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            final Rect turned = new Rect(height - rect.bottom, rect.left, height - rect.top, rect.right);
            return new PlanarYUVLuminanceSource(rotated, height, width, turned.left, turned.top,
                    turned.width(), turned.height(), false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
