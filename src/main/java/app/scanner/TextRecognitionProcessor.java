/*
 * Connects an ML Kit TextRecognizer to the base vision processor. detectInImage passes each frame
 * to the recognizer. onSuccess wraps the result in a TextBlockGraphic for a SelectionView overlay
 * and reports whether any text was found. onFailure only logs the error.
 */
package app.scanner;

import com.google.mlkit.vision.text.Text;

import app.logging.Logger;
import app.logging.LoggerProvider;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.textdetector.SelectionView;

import processor.VisionProcessorBase;

public final class TextRecognitionProcessor extends VisionProcessorBase {
    public static final Logger LOGGER = LoggerProvider.getLogger("mlk:ocr:TextRecognitionProcessor");
    public final TextRecognizer detector;

    public TextRecognitionProcessor(OCRScannerActivity activity, TextRecognizerOptionsInterface options) {
        super(activity);
        this.detector = TextRecognition.getClient(options);
    }

    @Override
    public final void stop() {
        super.stop();
        // The base processor is stopped first, then the recognizer is closed; the recognizer must
        // not process images after this.
        this.detector.close();
    }

    @Override
    public final boolean onSuccess(Object obj, GraphicOverlay graphicOverlay) {
        Text result = (Text) obj;
        LOGGER.info("On-device Text detection successful");
        // Other overlay types receive no graphic, but they still get the return value.
        if (graphicOverlay instanceof SelectionView) {
            ((SelectionView)graphicOverlay).updateMatches(new TextBlockGraphic((SelectionView)graphicOverlay, result));
        }
        // True only when the result holds at least one text block.
        return !result.getTextBlocks().isEmpty();
    }

    @Override
    public final void onFailure(Exception e) {
        LOGGER.logException("Text detection failed", e);
    }

    @Override
    public final Task<Text> detectInImage(InputImage image) {
        return this.detector.process(image);
    }
}
