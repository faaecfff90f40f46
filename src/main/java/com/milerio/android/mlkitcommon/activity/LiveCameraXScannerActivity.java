/*
 * Runs a continuous barcode scan on CameraX analysis frames, with a pause that freezes one frame.
 * createImageAnalysis() swaps in a fresh scanner and returns an analysis use case whose frames
 * reach analyzeFrame() on the main thread. The shared frameState holds the pause state, the held
 * frame and its bitmap. togglePause() asks for a pause, analyzeFrame() then keeps the next frame
 * and runs the pending finish callback, and releaseScanner() closes that frame and resumes
 * scanning.
 */
package com.milerio.android.mlkitcommon.activity;

import android.os.Bundle;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.annotation.KeepName;
import com.milerio.android.bluescanner.office.R;

import java.util.concurrent.Executor;

import mlkit.camera.CameraPermissionHelper;
import mlkit.camera.PauseState;
import mlkit.camera.Resolution;
import mlkit.camera.ResolutionSource;

import app.scan.ui2.FinishActivityListener;

import mlkit.camera.FrameState;

import vision.BarcodeScanner;

/**
 * Live (continuous) scanner
 */
@KeepName
public abstract class LiveCameraXScannerActivity extends CameraXScannerActivity {

    public final FrameState frameState;
    public ImageAnalysis analysisUseCase;
    /**
     * One-shot callback that runs when a requested pause has captured its frame; it is cleared
     * before being called.
     */
    public FinishActivityListener scanCallback;
    public boolean started;

    public LiveCameraXScannerActivity() {
        // pause state, pending image and pending bitmap of the analysis
        FrameState holder = new FrameState();
        holder.first = PauseState.BUSY;
        holder.second = null;
        holder.third = null;
        this.frameState = holder;
    }

    @Override
    public final UseCase createImageAnalysis() {
        // Any earlier scanner is stopped and its held frame released before a new scanner is
        // built.
        if (this.scanner != null) {
            this.scanner.stop();
            this.releaseScanner();
        }

        try {
            this.scanner = this.createImageProcessor();
        } catch (Exception e) {
            LOG.warn("Failed to create image processor");
            LOG.logThrowable("Please check adb logs for imageProcessor creation error", e);
            this.hintController.showMessage(this.getString(R.string.mlkit_common_hint_cannot_create_image_processor, e.getMessage()));
            return null;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        int rotation = this.orientationManager.getRotation();
        Resolution res = this.getCameraSettings().getTargetResolution();
        // A resolution is applied here only when its source is the use case, sized for the current
        // rotation.
        if (res.source == ResolutionSource.USE_CASE) {
            Size size = res.getSize(rotation);
            builder.setTargetResolution(size);
        }

        if (this.orientationManager.requiresRotation()) {
            builder.setTargetRotation(rotation);
        }

        this.analysisUseCase = builder.build();
        this.started = true;
        Executor executor = ContextCompat.getMainExecutor(this);
        // Frames are analyzed on the main thread through analyzeFrame.
        this.analysisUseCase.setAnalyzer(executor, this::analyzeFrame);
        return this.analysisUseCase;
    }

    @Override
    public final boolean togglePause() {
        if (this.scanner != null) {
            FrameState state = this.frameState;
            boolean paused = false;
            // While running, this requests a pause and reports true; the frame is frozen on the
            // next analyzed image.
            if (state.first == PauseState.BUSY) {
                state.first = PauseState.WANT_PAUSE;
                paused = true;
                return paused;
            }

           // When a pause was requested or is already in place, releasing the held frame resets
           // the state to BUSY, which resumes scanning, and false is returned.
           this.releaseScanner();
        }

        return false;
    }

    /**
     * While running, each frame goes to the scanner. On a pause request the next frame is held
     * (with its bitmap) until the scanner is released, and a waiting finish callback runs; while
     * paused, frames are dropped.
     */
    public final void analyzeFrame(@NonNull ImageProxy image) {
        final FrameState state = this.frameState;
        if (state.first == PauseState.BUSY && this.scanner != null) {
            // The overlay maps the upright frame onto the preview (a front camera's mirrored).
            final boolean turned = image.getImageInfo().getRotationDegrees() % 180 != 0;
            final int width = turned ? image.getHeight() : image.getWidth();
            final int height = turned ? image.getWidth() : image.getHeight();
            // For example, a 640x480 frame rotated 90 degrees gives 480x640; the overlay is
            // updated only when this upright size changes.
            if (width != this.graphicOverlay.imageWidth || height != this.graphicOverlay.imageHeight) {
                this.graphicOverlay.setImageSourceInfo(width, height, this.getCameraSettings().getLensFacing() == CameraSelector.LENS_FACING_FRONT);
            }
            this.scanner.processImageProxy(image, this.graphicOverlay);
        } else if (state.first == PauseState.WANT_PAUSE) {
            state.first = PauseState.PAUSED;
            // The frame is left open and kept with its bitmap until releaseScanner closes it.
            state.second = image;
            state.third = image.toBitmap();
            final FinishActivityListener callback = this.scanCallback;
            this.scanCallback = null;
            if (callback != null) {
                callback.onDone();
            }
        } else {
            // Frames that are neither given to the scanner nor held are closed at once, so CameraX
            // can deliver later ones.
            image.close();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViewModel();
    }

    @Override
    public final void releaseScanner() {
        // Resetting to BUSY lets the next frame go to the scanner again.
        this.frameState.first = PauseState.BUSY;
        ImageProxy image = this.frameState.second;
        if (image != null) {
            image.close();
            this.frameState.second = null;
        }

        // The bitmap reference is only dropped, not recycled.
        if (this.frameState.third != null) {
            this.frameState.third = null;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without camera permission the camera is not started here.
        if (CameraPermissionHelper.checkCameraPermission(this)) {
            this.tryStartCamera();
        }
    }

    @NonNull
    public abstract String getErrorMessage(@NonNull Exception exception);

    @NonNull
    public abstract BarcodeScanner createImageProcessor() throws Exception;
}
