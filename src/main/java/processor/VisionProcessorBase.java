package processor;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.demo.GraphicOverlay;

import java.util.concurrent.Executor;

import app.logging.Logger;
import app.logging.LoggerProvider;

import com.milerio.android.mlkitcommon.activity.StillCameraXScannerActivity;

import vision.BarcodeScanner;

/**
 * Runs an ML Kit detector on camera frames or still pictures and hands its results to the
 * subclass on the main thread. After stop() no further results are delivered.
 */
public abstract class VisionProcessorBase implements BarcodeScanner {

    public static final Logger LOGGER = LoggerProvider.getLogger("mlk:VisionProcessorBase");

    public final Context context;
    /** The still-picture scanner this processor runs for, or null for any other host. */
    public final StillCameraXScannerActivity activity;
    /** Results and failures are delivered through this (main thread) executor. */
    public final Executor executor;
    public volatile boolean shutdown;
    public ScanListener resultListener;

    public VisionProcessorBase(final Context context) {
        this.context = context;
        this.activity = context instanceof StillCameraXScannerActivity ? (StillCameraXScannerActivity) context : null;
        this.executor = ContextCompat.getMainExecutor(context);
    }

    public final void setResultListener(final ScanListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void processImageProxy(final ImageProxy image, final GraphicOverlay graphicOverlay) {
        if (shutdown || image.getImage() == null) {
            image.close();
            return;
        }
        final InputImage input = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());
        final Task<?> task = detectInImage(input);
        task.addOnSuccessListener(executor, results -> {
            if (!shutdown) {
                onSuccess(results, graphicOverlay);
                graphicOverlay.postInvalidate();
            }
        });
        task.addOnFailureListener(executor, this::onFailure);
        task.addOnCompleteListener(executor, t -> image.close());
    }

    @Override
    public void process(final Bitmap bitmap, final GraphicOverlay graphicOverlay) {
        final Task<?> task = detectInImage(InputImage.fromBitmap(bitmap, 0));
        task.addOnSuccessListener(executor, results -> {
            final boolean found = !shutdown && onSuccess(results, graphicOverlay);
            graphicOverlay.postInvalidate();
            if (resultListener != null) {
                resultListener.onScanDone(found);
            }
        });
        task.addOnFailureListener(executor, e -> {
            onFailure(e);
            if (resultListener != null) {
                resultListener.onScanDone(false);
            }
        });
    }

    @Override
    public void stop() {
        shutdown = true;
    }

    /** Starts the detector on one image. */
    public abstract Task<?> detectInImage(InputImage image);

    /** Shows the results; returns whether anything was found. */
    public abstract boolean onSuccess(Object results, GraphicOverlay graphicOverlay);

    public abstract void onFailure(Exception e);
}
