/*
 * Camera state that the scanner controls read and write: lens facing, torch, zoom ratio,
 * orientation and target resolution.
 */
package app.adapter;

import mlkit.camera.Resolution;

public interface CameraController {
  Resolution getTargetResolution();

  float getZoomRatio();

  int getLensFacing();

  void setLensFacing(int lensFacing);

  boolean isTorchOn();

  void setTorchEnabled(boolean enabled);

  int getOrientation();

  void setZoomRatio(float ratio);
}
