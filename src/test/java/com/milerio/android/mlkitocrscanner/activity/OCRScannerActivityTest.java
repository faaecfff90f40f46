package com.milerio.android.mlkitocrscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import app.hardware.ScannerType;
import app.scan3.ScanResult;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.text.Text;
import com.milerio.android.bluescanner.office.R;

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
 * The OCR scanner, started as the scanner registry starts it. The camera and ML Kit's native text
 * recognizer do not run here: the test hands the scanner a still picture and the processor the
 * recognizer's answer for it; the user selects all text and confirms, and the scanner returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class OCRScannerActivityTest {

    /** A still picture as the camera hands it over, upright. */
    private static ImageProxy picture(Bitmap bitmap) {
        ClassLoader loader = ImageProxy.class.getClassLoader();
        ImageInfo info = (ImageInfo) Proxy.newProxyInstance(loader, new Class<?>[] {ImageInfo.class},
                (proxy, method, args) -> method.getName().equals("getRotationDegrees") ? 0 : null);
        return (ImageProxy) Proxy.newProxyInstance(loader, new Class<?>[] {ImageProxy.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "toBitmap": return bitmap;
                        case "getImageInfo": return info;
                        default: return null;
                    }
                });
    }

    private static Text.Element word(String text, Rect box) {
        return new Text.Element(text, box, new ArrayList<Point>(), "en", new Matrix(), 0f, 1f, new ArrayList<>());
    }

    /** What the recognizer reports: one block of two lines. */
    private static Text recognized() {
        Text.Line first = new Text.Line("LOT 42", new Rect(40, 40, 200, 70), new ArrayList<Point>(), "en",
                new Matrix(), Arrays.asList(word("LOT", new Rect(40, 40, 100, 70)), word("42", new Rect(120, 40, 200, 70))), 0f, 1f);
        Text.Line second = new Text.Line("BOX", new Rect(40, 90, 120, 120), new ArrayList<Point>(), "en",
                new Matrix(), Arrays.asList(word("BOX", new Rect(40, 90, 120, 120))), 0f, 1f);
        List<Text.TextBlock> blocks = new ArrayList<>();
        blocks.add(new Text.TextBlock("LOT 42\nBOX", new Rect(40, 40, 200, 120), new ArrayList<Point>(), "en",
                new Matrix(), Arrays.asList(first, second)));
        return new Text("LOT 42\nBOX", blocks);
    }

    /** The scanner, started by the registry, showing what it recognized on a still picture. */
    private static OCRScannerActivity scannerWithRecognizedText() {
        // what the manifest's MlKitInitProvider does at the app's start (Robolectric starts no
        // providers; ML Kit's context outlives one test's application)
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        Intent intent = ScanWrapperScanners.instance.getScanner(ScannerType.MLKIT_OCR_SCANNER)
                .createIntent(RuntimeEnvironment.getApplication(), null);
        OCRScannerActivity activity = Robolectric.buildActivity(OCRScannerActivity.class, intent).setup().get();

        activity.onPictureTaken(picture(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        activity.textRecognizer.onSuccess(recognized(), activity.graphicOverlay);
        activity.onScanDone(true);
        return activity;
    }

    @Test
    public void selectedTextIsReturnedOkWithScanResult() {
        OCRScannerActivity activity = scannerWithRecognizedText();

        activity.findViewById(R.id.mlkitocr_btnSelectAllNone).performClick();
        activity.findViewById(R.id.mlkitocr_btnConfirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScanResult result = shadowOf(activity).getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals("LOT 42\nBOX", result.data[0].results[0].value);
    }

    @Test
    public void confirmWithoutSelectionKeepsTheScannerOpen() {
        OCRScannerActivity activity = scannerWithRecognizedText();

        activity.findViewById(R.id.mlkitocr_btnConfirm).performClick();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
