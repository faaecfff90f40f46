package com.milerio.android.mlkitscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import app.hardware.ScannerType;
import app.mlkit.BarcodeSettings;
import app.scan3.ScanResult;

import barcode.overlay.BarcodeScannerProcessor;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scanwrapper.ScanWrapperScanners;

/**
 * The ML Kit barcode scanner, started as the scanner registry starts it. The camera and ML Kit's
 * native detector do not run here: the test hands the analyzer a camera frame (which sets the
 * overlay's frame size) and the processor the detector's answer for it, frame after frame, until
 * the code is stable and the scanner returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

    /** A 640x480 camera frame, turned by 90 degrees; it holds no image data. */
    private static ImageProxy frame() {
        ClassLoader loader = ImageProxy.class.getClassLoader();
        ImageInfo info = (ImageInfo) Proxy.newProxyInstance(loader, new Class<?>[] {ImageInfo.class},
                (proxy, method, args) -> method.getName().equals("getRotationDegrees") ? 90 : null);
        return (ImageProxy) Proxy.newProxyInstance(loader, new Class<?>[] {ImageProxy.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWidth": return 640;
                        case "getHeight": return 480;
                        case "getImageInfo": return info;
                        default: return null;
                    }
                });
    }

    /** What the detector reports for a QR code in the middle of the upright frame. */
    private static Barcode detected(String value) {
        return new Barcode((BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
                new Class<?>[] {BarcodeSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFormat": return Barcode.FORMAT_QR_CODE;
                        case "getValueType": return Barcode.TYPE_TEXT;
                        case "getRawValue":
                        case "getDisplayValue": return value;
                        case "getBoundingBox": return new Rect(140, 220, 340, 420);
                        case "getCornerPoints": return new Point[0];
                        default: return null;
                    }
                }));
    }

    /** Starts the scanner as the registry does, with these settings, or the stored ones for null. */
    private static BarcodeScannerActivity start(BarcodeSettings settings) throws Exception {
        // what the manifest's MlKitInitProvider does at the app's start (Robolectric starts no
        // providers; ML Kit's context outlives one test's application)
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        Bundle parameters = null;
        if (settings != null) {
            parameters = new Bundle();
            parameters.putParcelable("SETTINGS", settings);
        }
        Intent intent = ScanWrapperScanners.instance.getScanner(ScannerType.MLKIT_BARCODE_SCANNER)
                .createIntent(RuntimeEnvironment.getApplication(), parameters);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup().get();
        activity.scanner = activity.createImageProcessor();
        return activity;
    }

    /** Frames in which the detector sees the same QR code, until the scanner finishes. */
    private static void showCode(BarcodeScannerActivity activity, String value) {
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.analyzeFrame(frame());
            List<Barcode> results = new ArrayList<>();
            results.add(detected(value));
            ((BarcodeScannerProcessor) activity.scanner).onSuccess(results, activity.graphicOverlay);
        }
    }

    @Test
    public void stableCodeIsReturnedOkWithScanResult() throws Exception {
        BarcodeScannerActivity activity = start(null);

        showCode(activity, "ITEM-0815");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScanResult result = shadowOf(activity).getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals("ITEM-0815", result.data[0].results[0].value);
    }

    @Test
    public void codeOfAFormatLeftOutOfTheSettingsIsNotReturned() throws Exception {
        BarcodeSettings settings = BarcodeSettings.load(RuntimeEnvironment.getApplication());
        settings.formats = new ArrayList<>(Arrays.asList(Barcode.FORMAT_EAN_13, Barcode.FORMAT_CODE_128));
        BarcodeScannerActivity activity = start(settings);

        showCode(activity, "ITEM-0815");

        assertFalse(activity.isFinishing());
    }
}
