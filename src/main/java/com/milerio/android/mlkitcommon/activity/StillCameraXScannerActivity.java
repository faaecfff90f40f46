/*
 * Scans single pictures: the done button takes a full-quality CameraX picture, which is turned
 * upright, stored in the view model and shown on the overlay while a fresh scanner processes it.
 * The scanner reports back through onScanDone(), which either keeps the result and disables the
 * controls or returns to live preview through resetPreview(). The view model's hasResult flag
 * decides whether resuming starts the camera and what back does. Its stored bitmap lets a
 * recreated activity show and rescan the picture, and isBusy marks a front-camera picture that is
 * drawn mirrored.
 */
package com.milerio.android.mlkitcommon.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.core.content.ContextCompat;

import com.milerio.android.bluescanner.office.R;

import mlkit.camera.CameraPermissionHelper;
import mlkit.camera.Resolution;
import mlkit.camera.ResolutionSource;

import processor.ScanListener;
import processor.VisionProcessorBase;

import app.adapter.ScannerViewModel;

import vision.BarcodeScanner;
import vision.OverlayGraphic;

/**
 * Still-picture scanner
 */
public abstract class StillCameraXScannerActivity extends CameraXScannerActivity implements ScanListener {

	public static final int DEFAULT_FLAGS = 0;

	public ImageCapture imageCapture;
	public ProgressBar progressBar;

	@Override
	public final UseCase createImageAnalysis() {
		ImageCapture.Builder builder = new ImageCapture.Builder();
		int rotation = this.orientationManager.getRotation();
		Resolution res = this.getCameraSettings().getTargetResolution();
		if (res.source == ResolutionSource.USE_CASE) {
			Size size = res.getSize(rotation);
			builder.setTargetResolution(size);
		}

		if (this.orientationManager.requiresRotation()) {
			builder.setTargetRotation(rotation);
		}

		builder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY);
		this.imageCapture = builder.build();
		return this.imageCapture;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls stay disabled when a result survived recreation.
		this.scannerControls.setActive(!this.viewModel.hasResult);
		this.hintController.setOrientation(0);
        ImageButton btnDone = this.findViewById(R.id.mlkit_camera_btnDone);
        if (btnDone != null) {
            btnDone.setOnClickListener((s) -> {
                this.takePicture();
            });
        }

		this.progressBar = this.findViewById(R.id.mlkit_progressBar);
		// A stored picture from before recreation is shown and scanned again; if none is stored,
		// or no scanner can be built, the live preview is restored.
		if (this.viewModel.hasResult && this.viewModel.lastBitmap != null) {
			if (!this.processBitmap(this.viewModel.lastBitmap, this.viewModel.isBusy)) {
				this.resetPreview();
			}
		} else {
			this.resetPreview();
		}

	}

	@Override
	public final void onResume() {
		super.onResume();
		// While a result is shown, the camera stays off.
		if (CameraPermissionHelper.checkCameraPermission(this) && !this.viewModel.hasResult) {
			this.tryStartCamera();
		}

	}

	/**
	 * There is nothing to release, because no frame is held between pictures.
	 */
	@Override
	public final void releaseScanner() {
	}

	@Override
	public final void onBackPressed() {
		// Back first discards a shown result and returns to the preview; only when no result is
		// shown does it leave.
		if (this.viewModel.hasResult) {
			this.hintController.setOrientation(0);
			this.resetPreview();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.graphicOverlay.clear();
		// The picture is recycled only when the activity is finishing, so a recreated activity can
		// still reuse it.
		if (this.isFinishing()) {
			ScannerViewModel viewModel = this.viewModel;
			if (viewModel.lastBitmap != null) {
				viewModel.lastBitmap.recycle();
			}

			viewModel.lastBitmap = null;
		}

	}

	public final void resetPreview() {
		this.viewModel.hasResult = false;
		// If there is no camera provider yet, setup goes through initViewModel; otherwise the
		// camera is started again.
		if (this.cameraProvider == null) {
			this.initViewModel();
		} else {
			this.tryStartCamera();
		}

		this.graphicOverlay.clear();
		this.graphicOverlay.setVisibility(View.INVISIBLE);
		this.viewModel.showOverlay = false;
		// The stored picture is recycled and dropped, so it must not be used after a reset.
		if (this.viewModel.lastBitmap != null) {
			this.viewModel.lastBitmap.recycle();
		}

		this.viewModel.lastBitmap = null;
		this.scannerControls.setActive(true);
		this.onScanReset();
	}

	/**
	 * Shows the bitmap on the overlay, mirrored when busy is true, then builds a new scanner that
	 * reports to onScanDone and runs it on the bitmap. When the scanner cannot be created, it
	 * returns false and leaves scanner null, and callers then restore the preview.
	 */
	public final boolean processBitmap(Bitmap bitmap, boolean busy) {
		this.graphicOverlay.clear();
		this.graphicOverlay.add(new OverlayGraphic(this.graphicOverlay, bitmap));
		this.graphicOverlay.setImageSourceInfo(bitmap.getWidth(), bitmap.getHeight(), busy);
		this.graphicOverlay.setVisibility(View.VISIBLE);
		this.viewModel.showOverlay = true;
		if (this.scanner != null) {
			this.scanner.stop();
		}

		BarcodeScanner newScanner = null;
		try {
			newScanner = this.createImageProcessor();
			((VisionProcessorBase) newScanner).setResultListener(this);
		} catch (Exception e) {
			LOG.warn("Failed to create image processor");
			LOG.logThrowable("Please check adb logs for imageProcessor creation error", e);
			this.hintController.showMessage(this.getString(R.string.mlkit_common_hint_cannot_create_image_processor, e.getMessage()));
		}

		this.scanner = newScanner;
		if (newScanner == null) {
			return false;
		}

		((VisionProcessorBase) newScanner).process(bitmap, this.graphicOverlay);
		return true;
	}

	@Override
	public final boolean togglePause() {
		// Still pictures have no pause.
		return false;
	}

	@Override
	public void onScanDone(boolean withResult) {
		this.progressBar.setVisibility(View.INVISIBLE);
		// The stored picture is added to the overlay again once scanning ends.
		this.graphicOverlay.add(new OverlayGraphic(this.graphicOverlay, this.viewModel.lastBitmap));
		if (withResult) {
			this.viewModel.hasResult = true;
			this.scannerControls.setActive(false);
			this.onScanAccepted();
		} else {
			this.resetPreview();
		}

	}

	public final void takePicture() {
		// Ignored while a result is shown or before the capture use case exists.
		if (!this.viewModel.hasResult && this.imageCapture != null) {
			this.progressBar.setVisibility(View.VISIBLE);
			this.hintController.setOrientation(0);
			this.imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
				@Override
				public void onCaptureSuccess(@NonNull ImageProxy image) {
					onPictureTaken(image);
				}

				@Override
				public void onError(@NonNull ImageCaptureException exception) {
					// The spinner is hidden and the camera stays bound, so the user can try again.
					progressBar.setVisibility(View.INVISIBLE);
					LOG.logThrowable("Picture capture failed", exception);
					hintController.showMessage(exception.getMessage());
				}
			});
		}

	}

	/**
	 * Keeps the captured picture, turned upright, in the view model, stops the preview and scans
	 * the picture. A front camera picture is shown mirrored.
	 */
	public final void onPictureTaken(ImageProxy image) {
		Bitmap bitmap = image.toBitmap();
		final int rotation = image.getImageInfo().getRotationDegrees();
		// The image is closed as soon as its bitmap and rotation have been read.
		image.close();
		// For example, a 4000x3000 picture with rotation 90 becomes a 3000x4000 upright bitmap.
		if (rotation != 0) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// Unbinding stops the camera while the picture is scanned; resetPreview starts it again.
		this.unbindCamera();
		this.viewModel.lastBitmap = bitmap;
		// isBusy records a front-camera picture, which the overlay draws mirrored.
		this.viewModel.isBusy = this.getCameraSettings().getLensFacing() == CameraSelector.LENS_FACING_FRONT;
		if (!this.processBitmap(bitmap, this.viewModel.isBusy)) {
			this.progressBar.setVisibility(View.INVISIBLE);
			this.resetPreview();
		}
	}

	@NonNull
	public abstract String getErrorMessage(@NonNull Exception exception);

	@NonNull
	public abstract BarcodeScanner createImageProcessor() throws Exception;

	public abstract void onScanAccepted();

	public abstract void onScanReset();
}
