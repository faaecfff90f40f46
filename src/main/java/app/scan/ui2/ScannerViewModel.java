package app.scan.ui2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import app.adapter.CameraController;
import app.mlkit.BarcodeSettings;
import barcode.overlay.ScannerOptions;
import mlkit.camera.Resolution;

/**
 * Holds the scanner's camera state in a ViewModel and exposes it through CameraController. Lens,
 * zoom and torch getters and setters read and write plain fields, which start as back camera, zoom
 * 1.0 and torch off. Target resolution and orientation come from settings, which starts null, so
 * settings must be assigned before those two getters are called.
 */
public class ScannerViewModel extends ViewModel implements CameraController
{
	// --- Constructor ---
	public ScannerViewModel()
	{
		this.settings = null;
		this.scannerOptions = null;

		this.initialized = false;

		// back camera
		this.lensFacing = 1;
		this.cameraZoom = 1.0F;
		this.flashOn = false;
	}

	// --- CameraController ---

	@Override
	public final int getLensFacing()
	{
		return this.lensFacing;
	}

	@Override
	public final boolean isTorchOn()
	{
		return this.flashOn;
	}

	@Override
	public final float getZoomRatio()
	{
		return this.cameraZoom;
	}

	@Override
	public final void setLensFacing(int lensFacing)
	{
		this.lensFacing = lensFacing;
	}

	@Override
	public final void setTorchEnabled(boolean enable)
	{
		this.flashOn = enable;
	}

	@Override
	public final void setZoomRatio(float zoom)
	{
		this.cameraZoom = zoom;
	}

	@NonNull
	@Override
	public final Resolution getTargetResolution()
	{
		// Dereferences settings directly, so this throws NullPointerException while settings is
		// still null.
		return settings.targetResolution;
	}

	@Override
	public final int getOrientation()
	{
		return settings.orientation;
	}

	// +++ Fields +++
	public boolean initialized;
	public BarcodeSettings settings;
	@Nullable
	public ScannerOptions scannerOptions;

	public int lensFacing;

	public float cameraZoom;

	public boolean flashOn;
}
