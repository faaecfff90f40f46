package com.milerio.android.mlkitcommon.activity;

import android.os.Bundle;
import android.util.Rational;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.milerio.android.bluescanner.office.R;
import com.google.mlkit.vision.demo.GraphicOverlay;

import app.adapter.CameraController;
import app.adapter.HintTextController;
import app.adapter.OrientationManager;
import app.adapter.RotationCallback;
import app.adapter.ScannerControls;
import app.adapter.ScannerViewModel;
import app.logging.Logger;
import app.logging.LoggerProvider;

import vision.BarcodeScanner;

/**
 * Host of the CameraX scanners: binds the preview and the subclass's analysis or capture use case
 * to the camera, and sets up the overlay, the hint, the orientation handling and the camera
 * controls (lens facing, torch, pause, zoom). The subclass supplies its layout (holding
 * mlkit_preview_view and mlkit_graphic_overlay), its use case and its camera settings.
 */
public abstract class CameraXScannerActivity extends AppCompatActivity implements RotationCallback {

    public static final Logger LOG = LoggerProvider.getLogger("mlk:CameraXScannerActivity");

    public BarcodeScanner scanner;
    public ScannerViewModel viewModel;
    public PreviewView previewView;
    public GraphicOverlay graphicOverlay;
    public Camera camera;
    public ProcessCameraProvider cameraProvider;
    public Preview preview;
    public UseCase imageAnalysis;
    /** Crop aspect ratio of a still capture use case, or null for the full frame. */
    public Rational cropAspectRatio;
    public OrientationManager orientationManager;
    public HintTextController hintController;
    public ScannerControls scannerControls;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ScannerViewModel.class);
        final View root = getOverlayRootView();
        previewView = findViewById(R.id.mlkit_preview_view);
        graphicOverlay = findViewById(R.id.mlkit_graphic_overlay);
        hintController = new HintTextController(this);
        scannerControls = new ScannerControls(root, this, getCameraSettings());
        orientationManager = new OrientationManager(this, getCameraSettings().getOrientation());
    }

    /** The view rotation changed: the hint follows it. */
    @Override
    public void onRotationChanged(final int rotation, final int oldViewRotation) {
        if (hintController != null) {
            hintController.setOrientation(rotation);
        }
    }

    /** Asks for the camera provider; the camera starts once it is there. */
    public final void initViewModel() {
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
                tryStartCamera();
            } catch (Exception e) {
                LOG.logThrowable("Camera provider unavailable", e);
                hintController.showMessage(e.getMessage());
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /** (Re)binds the use cases with the lens facing of the settings, once the provider is there. */
    public final void tryStartCamera() {
        if (cameraProvider == null) {
            return;
        }
        unbindCamera();
        bindUseCases(getCameraSettings().getLensFacing());
    }

    /**
     * Binds preview and the subclass's use case to the camera with this lens facing
     * (CameraSelector.LENS_FACING_*); returns false when the camera cannot be bound.
     */
    public final boolean bindUseCases(final int lensFacing) {
        if (cameraProvider == null) {
            return false;
        }
        final Preview.Builder builder = new Preview.Builder();
        if (orientationManager.requiresRotation()) {
            builder.setTargetRotation(orientationManager.getRotation());
        }
        preview = builder.build();
        if (previewView != null) {
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        }
        imageAnalysis = createImageAnalysis();
        final CameraSelector selector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        try {
            camera = (imageAnalysis != null)
                    ? cameraProvider.bindToLifecycle(this, selector, preview, imageAnalysis)
                    : cameraProvider.bindToLifecycle(this, selector, preview);
        } catch (RuntimeException e) {
            LOG.logThrowable("Failed to bind camera use cases", e);
            camera = null;
            scannerControls.ready = false;
            updateControls();
            return false;
        }
        final CameraController settings = getCameraSettings();
        camera.getCameraControl().setZoomRatio(settings.getZoomRatio());
        scannerControls.hasTorch = camera.getCameraInfo().hasFlashUnit();
        if (scannerControls.hasTorch) {
            camera.getCameraControl().enableTorch(settings.isTorchOn());
        }
        scannerControls.zoomVisible = true;
        scannerControls.ready = true;
        updateControls();
        return true;
    }

    public final void unbindCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        camera = null;
    }

    /** Pause button: asks the subclass to pause or resume; returns whether it is paused now. */
    public final boolean pauseOrResume() {
        return togglePause();
    }

    private void updateControls() {
        scannerControls.updateLensFacingButton();
        scannerControls.updateTorchButton();
        scannerControls.updatePauseButton();
        scannerControls.updateDoneButton();
        scannerControls.updateZoomSlider();
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.stop();
        }
        releaseScanner();
        if (orientationManager != null) {
            orientationManager.orientationListener.disable();
        }
        super.onDestroy();
    }

    /** Zoom ratio, lens facing, torch, orientation and resolution of this scanner. */
    @NonNull
    public abstract CameraController getCameraSettings();

    /** The use case that hands frames or pictures to the scanner, or null when none can be made. */
    @Nullable
    public abstract UseCase createImageAnalysis();

    /** Sets the content view and returns its root, which holds the camera controls. */
    @NonNull
    public abstract View getOverlayRootView();

    public abstract boolean togglePause();

    public abstract void releaseScanner();
}
