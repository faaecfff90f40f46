package app.scanner;

import android.hardware.SensorManager;

import app.calendar.ComponentRegistry;

import app.logging.Logger;
import app.logging.LoggerProvider;

import graphics.SensorListener;

import processor.VisionProcessorBase;

import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.textdetector.SelectionView;

import text.TextDocument;
import text.TextRecognizerOptions;

import recognition.RecognitionComponent;
import recognition.TextDetector;
import recognition.TextRecognizer;

import java.util.Collections;
import java.util.concurrent.Executor;

import model.RecognizerFactory;

import task.ResultTask;

import image.ImageFrame;

public final class TextRecognitionProcessor extends VisionProcessorBase {
    public static final Logger LOGGER = LoggerProvider.getLogger("mlk:ocr:TextRecognitionProcessor");
    public final TextDetector detector;

    public TextRecognitionProcessor(OCRScannerActivity activity, TextRecognizerOptions options) {
        super(activity);
        RecognitionComponent component = (RecognitionComponent) ComponentRegistry.getInstance().get(RecognitionComponent.class);
        TextRecognizer detector = (TextRecognizer) component.recognizers.get(options);
        Executor executor = options.getExecutor();
        Executor executor2;
        if (executor != null) {
            executor2 = executor;
        } else {
            executor2 = (Executor) component.executorProvider.provider.get();
        }
        this.detector = new TextDetector(detector, executor2, RecognizerFactory.create(options.getModelName()), options);
    }

    @Override
    public final void stop() {
        taskExecutor.shutdown.set(true);
        isShutdown = true;
        // reset latency statistics
        frameCount = 0;
        totalFrameMs = 0L;
        maxFrameMs = 0L;
        minFrameMs = Long.MAX_VALUE;
        totalDetectorMs = 0L;
        maxDetectorMs = 0L;
        minDetectorMs = Long.MAX_VALUE;
        timer.cancel();
        SensorListener listener = sensorListener;
        ((SensorManager) listener.sensorManager).unregisterListener(listener);
        this.detector.close();
    }

    @Override
    public final boolean onSuccess(Object obj, GraphicOverlay graphicOverlay) {
        TextDocument result = (TextDocument) obj;
        LOGGER.info("On-device Text detection successful");
        if (graphicOverlay instanceof SelectionView) {
            ((SelectionView)graphicOverlay).updateMatches(new TextBlockGraphic((SelectionView)graphicOverlay, result));
        }
        return !Collections.unmodifiableList(result.blocks).isEmpty();
    }

    @Override
    public final void onFailure(Exception e) {
        LOGGER.logException("Text detection failed", e);
    }

    @Override
    public final ResultTask detectInImage(ImageFrame imageFrame) {
        return this.detector.process(imageFrame);
    }
}
