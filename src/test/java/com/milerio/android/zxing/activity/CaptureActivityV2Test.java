package com.milerio.android.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.hardware.ScannerType;
import app.scan3.ScanResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.milerio.android.bluescanner.office.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import scanwrapper.ScanWrapperScanners;

/**
 * The ZXing capture screen, started as the scanner registry starts it: the camera of Robolectric
 * hands it a preview frame holding a QR code (made here), and the screen returns the code.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityV2Test {

    /** A preview frame (NV21), white with a QR code of the text in its middle. */
    public static byte[] frameWithCode(Point size, String text) throws Exception {
        return frameWithCode(size, text, BarcodeFormat.QR_CODE);
    }

    /**
     * A preview frame (NV21), white with a code of the text, in this format, in its middle, as the
     * camera sees it: turned by 90 degrees, so that the portrait screen shows the code upright.
     */
    public static byte[] frameWithCode(Point size, String text, BarcodeFormat format) throws Exception {
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, 0, size.x * size.y, (byte) 255);
        int side = Math.min(size.x, size.y) / 2;
        BitMatrix code = new MultiFormatWriter().encode(text, format, side, side);
        int left = (size.x - side) / 2;
        int top = (size.y - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + side - 1 - x) * size.x + left + y] = 0;
                }
            }
        }
        return frame;
    }

    /** The capture screen, started as the registry starts it, with its preview surface up. */
    private static CaptureActivityV2 openCapture() {
        return openCapture(ScanWrapperScanners.instance.getScanner(ScannerType.INTERNAL)
                .createIntent(RuntimeEnvironment.getApplication(), null));
    }

    /** The capture screen, started by this intent, with its preview surface up. */
    public static CaptureActivityV2 openCapture(Intent intent) {
        CaptureActivityV2 activity = Robolectric.buildActivity(CaptureActivityV2.class, intent).setup().get();
        // the preview surface comes up: the camera opens and the capture loop starts
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** The camera hands the screen this preview frame; waits until the screen finishes with its code. */
    public static void showFrame(CaptureActivityV2 activity, byte[] frame) throws InterruptedException {
        shadowOf(activity.cameraManager.camera).invokePreviewCallback(frame);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void previewFrameWithCodeReturnsOkWithScanResult() throws Exception {
        CaptureActivityV2 activity = openCapture();

        showFrame(activity, frameWithCode(activity.cameraManager.previewSize, "ITEM-4711"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScanResult result = shadowOf(activity).getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals("ITEM-4711", result.data[0].results[0].value);
    }

    @Test
    public void torchButtonSwitchesTheCameraLight() {
        CaptureActivityV2 activity = openCapture();
        View torch = activity.findViewById(R.id.btnSwitchTorchState);

        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.cameraManager.camera.getParameters().getFlashMode());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.cameraManager.camera.getParameters().getFlashMode());
        activity.finish();
    }
}
