/*
 * Drives CaptureActivityHandler against Robolectric's shadow camera. The test opens the driver,
 * builds the handler, hands frames to the camera's preview callback and waits for the decode
 * result to come back through the host callbacks. The anonymous host records the decoded result,
 * the barcode bitmap and how often the viewfinder is drawn. It also returns the handler field, so
 * that field must be assigned before any frame is delivered. tearDown stops the handler before
 * closing the camera.
 */
package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import app.scan.ReadMode;
import app.scan5.CaptureCallbacks;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.zxing.activity.CaptureActivityV2Test;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The capture loop of the ZXing capture screen on the camera of Robolectric: preview frames that
 * the test hands to the camera are decoded on the decode thread and the result reaches the host.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityHandlerTest {

    /**
     * Built with the landscape flag true. frame() reads its previewSize, so both tests call
     * frame() only after openDriver.
     */
    private final CameraManager manager = new CameraManager(RuntimeEnvironment.getApplication(), true);
    private CaptureActivityHandler handler;
    private Result decoded;
    private Bitmap image;
    private int viewfinderDraws;

    private final CaptureCallbacks host = new CaptureCallbacks() {
        @Override
        public CameraManager getCameraManager() {
            return manager;
        }

        @Override
        public ViewfinderView getViewfinderView() {
            return null;
        }

        @Override
        public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
            decoded = result;
            image = barcode;
        }

        @Override
        public void drawViewfinder() {
            viewfinderDraws++;
        }

        @Override
        public Handler getHandler() {
            return handler;
        }

        @Override
        public Activity getActivity() {
            return null;
        }
    };

    @After
    public void tearDown() {
        if (handler != null) {
            // Called before closeDriver so the handler's decode work has stopped before the camera
            // is closed.
            handler.quitSynchronously();
        }
        manager.closeDriver();
    }

    private byte[] frame(String text) throws Exception {
        Point size = manager.previewSize;
        if (text != null) {
            return CaptureActivityV2Test.frameWithCode(size, text);
        }
        // Without text, the frame has white luminance and all-zero chroma, and holds nothing to
        // decode.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, 0, size.x * size.y, (byte) 255);
        return frame;
    }

    private void awaitResult() throws InterruptedException {
        // Polls up to 100 times at 50 ms each, about 5 seconds, idling the main looper every round
        // so messages posted back from the decode thread get handled. It returns as soon as
        // decoded is set, so a frame with no code always waits the full time.
        for (int i = 0; i < 100 && decoded == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void previewFrameWithCodeReachesTheHost() throws Exception {
        manager.openDriver(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        handler = new CaptureActivityHandler(host, EnumSet.of(BarcodeFormat.QR_CODE), new HashMap<>(), null,
                ReadMode.STANDARD, manager);
        assertTrue(shadowOf(manager.camera).isPreviewing());
        // Building the handler started the preview and drew the viewfinder exactly once.
        assertEquals(1, viewfinderDraws);

        shadowOf(manager.camera).invokePreviewCallback(frame("ITEM-0815"));
        awaitResult();

        assertNotNull(decoded);
        assertEquals("ITEM-0815", decoded.getText());
        assertEquals(BarcodeFormat.QR_CODE, decoded.getBarcodeFormat());
        assertNotNull(image);
        assertEquals(CaptureActivityHandler.State.SUCCESS, handler.state);
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        manager.openDriver(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        handler = new CaptureActivityHandler(host, EnumSet.of(BarcodeFormat.QR_CODE), new HashMap<>(), null,
                ReadMode.STANDARD, manager);

        shadowOf(manager.camera).invokePreviewCallback(frame(null));
        awaitResult();
        // After a failed decode the handler stays in PREVIEW and does not move to SUCCESS.
        assertNull(decoded);
        assertEquals(CaptureActivityHandler.State.PREVIEW, handler.state);

        // the failed frame requested the next one, which holds a code
        shadowOf(manager.camera).invokePreviewCallback(frame("NEXT"));
        awaitResult();
        assertEquals("NEXT", decoded.getText());
    }
}
