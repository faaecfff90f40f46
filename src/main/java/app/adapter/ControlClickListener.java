/*
 * Click handler shared by the scanner buttons. The action code given at construction picks the
 * behaviour: 0 switches lens facing by rebinding the camera, 1 toggles the torch, and any other
 * code pauses or resumes. Each action reads and updates the owner's CameraController state, then
 * refreshes the matching button.
 */
package app.adapter;

import android.view.View;

import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;

public final class ControlClickListener implements View.OnClickListener {
  public final int action;
  public final ScannerControls owner;

  public ControlClickListener(ScannerControls owner, int i) {
    this.action = i;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    switch (this.action) {
      case 0:
        CameraController state = owner.state;
        // Toggles the value. Anything other than back becomes back.
        int lensFacing = state.getLensFacing() == CameraSelector.LENS_FACING_BACK
            ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;

        final CameraXScannerActivity activity = owner.activity;
        // The old binding is released before rebinding. The stored lens facing changes only when a
        // provider exists and binding succeeds, so a failed switch keeps the old value.
        activity.unbindCamera();
        if (activity.cameraProvider == null || !activity.bindUseCases(lensFacing)) {
          break;
        }

        state.setLensFacing(lensFacing);
        break;
      case 1:
        // Use !isTorchOn() as next state of torch
        final boolean torchEnabled = !owner.state.isTorchOn();
        Camera camera = owner.activity.camera;
        // Without a bound camera the click does nothing, so the torch state and its icon stay
        // unchanged.
        if (camera != null) {
          camera.getCameraControl().enableTorch(torchEnabled);
          owner.state.setTorchEnabled(torchEnabled);
          owner.updateTorchButton();
        }
        break;
      default:
        owner.paused = owner.activity.pauseOrResume();
        owner.updatePauseButton();
        break;
    }
  }
}
