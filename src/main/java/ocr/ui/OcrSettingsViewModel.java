/*
 * Keeps camera and OCR choices in a ViewModel and exposes them through the CameraController
 * getters and setters. The setters only store values and apply nothing to a camera themselves.
 * Defaults are the Latin script, lensFacing 1, zoom ratio 1.0 and torch off.
 */
package ocr.ui;

import androidx.lifecycle.ViewModel;

import app.adapter.CameraController;

import selection.SelectionContext;

import mlkit.camera.Resolution;

import ocr.OcrSettings;
import ocr.RecognitionScript;

public class OcrSettingsViewModel extends ViewModel implements CameraController {
    public boolean autoDetect;
    public OcrSettings model;
    public SelectionContext detector;
    public RecognitionScript script;
    public int lensFacing;
    public float zoomRatio;
    public boolean torchOn;

    public OcrSettingsViewModel() {
        this.autoDetect = false;
        this.model = null;
        this.detector = null;
        this.script = RecognitionScript.TEXT_RECOGNITION_LATIN;
        this.lensFacing = 1;
        this.zoomRatio = 1.0F;
        this.torchOn = false;
    }

    @Override
    public final int getLensFacing() {
        return this.lensFacing;
    }

    @Override
    public final Resolution getTargetResolution() {
        // getTargetResolution and getOrientation read from model, which starts null, so model must
        // be assigned before either is called.
        return this.model.targetResolution;
    }

    @Override
    public final void setZoomRatio(float r) {
        this.zoomRatio = r;
    }

    @Override
    public final void setLensFacing(int i) {
        this.lensFacing = i;
    }

    @Override
    public final float getZoomRatio() {
        return this.zoomRatio;
    }

    @Override
    public final void setTorchEnabled(boolean b) {
        this.torchOn = b;
    }

    @Override
    public final int getOrientation() {
        return this.model.orientation;
    }

    @Override
    public final boolean isTorchOn() {
        return this.torchOn;
    }
}
