package ocr.ui;

import androidx.lifecycle.ViewModel;

import app.adapter.CameraController;

import selection.SelectionContext;

import mlkit.camera.Resolution;

import ocr.OcrSettings;
import ocr.RecognitionScript;

/**
 * The CameraController accessors map onto fields with other names: lens facing to lineWidth, torch
 * to overlayVisible, zoom to scale.
 */
public class OcrSettingsViewModel extends ViewModel implements CameraController {
    public boolean autoDetect;
    public OcrSettings model;
    public SelectionContext detector;
    public RecognitionScript script;
    public int lineWidth;
    public float scale;
    public boolean overlayVisible;

    public OcrSettingsViewModel() {
        this.autoDetect = false;
        this.model = null;
        this.detector = null;
        this.script = RecognitionScript.TEXT_RECOGNITION_LATIN;
        this.lineWidth = 1;
        this.scale = 1.0F;
        this.overlayVisible = false;
    }

    @Override
    public final int getLensFacing() {
        return this.lineWidth;
    }

    @Override
    public final Resolution getTargetResolution() {
        // Throws NullPointerException until model is assigned, because the constructor leaves it
        // null.
        return this.model.targetResolution;
    }

    @Override
    public final void setZoomRatio(float r) {
        this.scale = r;
    }

    @Override
    public final void setLensFacing(int i) {
        this.lineWidth = i;
    }

    @Override
    public final float getZoomRatio() {
        return this.scale;
    }

    @Override
    public final void setTorchEnabled(boolean b) {
        this.overlayVisible = b;
    }

    @Override
    public final int getOrientation() {
        return this.model.orientation;
    }

    @Override
    public final boolean isTorchOn() {
        return this.overlayVisible;
    }
}
