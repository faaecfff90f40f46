/*
 * Wires the scanner overlay's buttons and zoom slider to the camera. It looks up each optional
 * view, attaches ControlClickListener actions, and keeps icons, enabled state and visibility in
 * step with the flags ready, hasTorch, zoomVisible and paused. The update methods only read those
 * flags, so code that changes a flag must call the matching update method. Zoom runs both ways:
 * slider progress maps to a scale handed to the ZoomController, and applyZoom sets the camera
 * ratio and moves the slider when the change came from elsewhere.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;

import app.listeners.ZoomController;
import app.scan.datawedge.IconLoader;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;


public final class ScannerControls implements SeekBar.OnSeekBarChangeListener {
  public final CameraXScannerActivity activity;
  public final CameraController state;

  public final ImageButton backButton;
  public final ImageButton lensFacingButton;
  public final ImageButton torchButton;
  public final ImageButton pauseButton;
  public final ImageButton doneButton;
  public final SeekBar zoomSlider;
  public final ZoomController zoomState;

  public boolean ready;
  public final boolean mixedLensFacing;
  public boolean hasTorch;
  public boolean zoomVisible;
  public boolean paused;

  public ScannerControls(View view, CameraXScannerActivity activity, CameraController state) {
    this.activity = activity;
    this.state = state;

    // Every control starts disabled and greyed, because the update methods require ready to be
    // true.
    this.ready = false;

    // Computed once, so the lens button can only ever enable on a device whose cameras differ in
    // facing.
    this.mixedLensFacing = hasMixedLensFacing(activity);
    hasTorch = false;
    zoomVisible = false;
    paused = false;

    // Find and initialise controls ..........

    backButton = (ImageButton) view.findViewById(R.id.mlkit_camera_btnBack);
    if (backButton != null) {
      backButton.setOnClickListener(v -> this.activity.onBackPressed());
    }
    lensFacingButton = (ImageButton) view.findViewById(R.id.mlkit_camera_btnLensFacing);
    if (lensFacingButton != null) {
      // Action codes are 0 for lens facing, 1 for torch and 2 for pause; the done button gets no
      // listener here.
      lensFacingButton.setOnClickListener(new ControlClickListener(this, 0));
    }
    torchButton = (ImageButton) view.findViewById(R.id.mlkit_camera_btnTorchOnOff);
    if (torchButton != null) {
      torchButton.setOnClickListener(new ControlClickListener(this, 1));
    }
    pauseButton = (ImageButton) view.findViewById(R.id.mlkit_camera_btnPauseOnOff);
    if (pauseButton != null) {
      pauseButton.setOnClickListener(new ControlClickListener(this, 2));
    }
    doneButton = (ImageButton) view.findViewById(R.id.mlkit_camera_btnDone);

    zoomState = new ZoomController(this);
    zoomSlider = (SeekBar) view.findViewById(R.id.mlkit_camera_zoomSlider);
    if (zoomSlider != null) {
      zoomSlider.setOnSeekBarChangeListener(this);
      // The slider stays disabled until updateZoomSlider runs with ready set.
      zoomSlider.setEnabled(false);
    }

    // Initial state ..........

    updateLensFacingButton();
    // These run last so that every view found above shows the initial disabled state.
    updateTorchButton();
    updatePauseButton();
    updateDoneButton();
    updateZoomSlider();
  }

  /**
   * Whether multiple cameras are available and delivering different lens facing
   */
  private static boolean hasMixedLensFacing(final CameraXScannerActivity activity) {
    // List all available cameras and compare their lens facing.
    try {
      CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
      if (manager != null) {
        String[] cameraIdList = manager.getCameraIdList();
        Integer lensFacing = null;
        // Returns true at the first camera whose facing differs from the first known one; for ids
        // facing back, back and front, it returns at the third. A null facing is never kept as the
        // reference, so the next camera's value takes its place.
        for (String id : cameraIdList) {
          if (lensFacing == null) {
            lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
          } else if (!lensFacing.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING))) {
            return true;
          }
        }
      }
    } catch (CameraAccessException | IllegalArgumentException e) {
      // Access failures are logged and count as no mixed facing.
      Object[] noArgs = new Object[0];
      CameraXScannerActivity.LOG.warnThrowable("Failed to retrieve camera info", e, noArgs);
    }
    return false;
  }

  // ========================================
  // Labels, icons and states of control
  // ========================================

  /** Updates zoom ratio and requests slider to reflect change if not changed by itself. */
  public final void applyZoom(final float zoom, final boolean fromSlider) {
    final Camera camera = this.activity.camera;
    // Without a bound camera the ratio is neither applied nor stored, but the slider below still
    // moves.
    if (camera != null) {
      final CameraControl cameraControl = camera.getCameraControl();
      if (cameraControl != null) {
        cameraControl.setZoomRatio(zoom);
        this.state.setZoomRatio(zoom);
      }
    }

    // The slider is moved only for changes that did not come from it. The scale is clamped to its
    // range and mapped to 0..100 with rounding; for example, min 1, max 5 and scale 2 give 0.25 *
    // 100 + 0.5 = 25.5, which truncates to 25.
    if (!fromSlider && zoomSlider != null) {
      float scaleClamped = zoomState.scale;
      if (scaleClamped < zoomState.minScale) {
        scaleClamped = zoomState.minScale;
      } else if (scaleClamped > zoomState.maxScale) {
        scaleClamped = zoomState.maxScale;
      }
      final int progress = (int) (((scaleClamped - zoomState.minScale) / (zoomState.maxScale - zoomState.minScale)) * 100f + 0.5f);
      zoomSlider.setProgress(progress);
    }
  }

  public final void setControlsVisible(final boolean visible) {
    // GONE removes the controls from the layout; the back button is not included and stays
    // visible.
    final int visibility = (visible ? View.VISIBLE : View.GONE);
    if (lensFacingButton != null) {
      lensFacingButton.setVisibility(visibility);
    }
    if (torchButton != null) {
      torchButton.setVisibility(visibility);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(visibility);
    }
    if (doneButton != null) {
      doneButton.setVisibility(visibility);
    }
    if (zoomSlider != null) {
      zoomSlider.setVisibility(visibility);
    }
  }

  /** The host turns the controls on while the preview runs and off while a result is shown. */
  public final void setActive(final boolean active) {
    setControlsVisible(active);
  }

  public final void updateLensFacingButton() {
    if (lensFacingButton != null) {
      // Disabled buttons are greyed by a colour filter rather than hidden.
      final boolean enabled = this.ready && mixedLensFacing;
      lensFacingButton.setEnabled(enabled);
      lensFacingButton.setColorFilter(enabled ? Color.WHITE : Color.GRAY);
    }
  }

  public final void updateTorchButton() {
    if (torchButton != null) {
      Context context = torchButton.getContext();
      // The torch-off image is shown only while a torch exists and the state reports it lit;
      // otherwise, including on devices without a torch, the torch-on image is shown.
      if (hasTorch && this.state.isTorchOn()) {
        final Drawable icon = IconLoader.getDrawable(context, R.drawable.ic_camera_torch_off);
        torchButton.setImageDrawable(icon);
      } else {
        final Drawable icon = IconLoader.getDrawable(context, R.drawable.ic_camera_torch_on);
        torchButton.setImageDrawable(icon);
      }
      boolean enabled = ready && hasTorch;
      torchButton.setEnabled(enabled);
      torchButton.setColorFilter(enabled ? Color.WHITE : Color.GRAY);
    }
  }

  public final void updatePauseButton() {
    if (pauseButton != null) {
      Context context = pauseButton.getContext();
      if (paused) {
        pauseButton.setImageDrawable(IconLoader.getDrawable(context, R.drawable.ic_camera_pause_off));
      } else {
        pauseButton.setImageDrawable(IconLoader.getDrawable(context, R.drawable.ic_camera_pause_on));
      }
      // Pause depends only on ready, not on torch or zoom availability.
      pauseButton.setEnabled(ready);
      pauseButton.setColorFilter(ready ? Color.WHITE : Color.GRAY);
    }
  }

  public final void updateZoomSlider() {
    if (zoomSlider != null) {
      zoomSlider.setEnabled(ready);
      // Visibility follows zoomVisible and enabling follows ready, independently of each other.
      zoomSlider.setVisibility(zoomVisible ? View.VISIBLE : View.GONE);
    }
  }

  public final void updateDoneButton() {
    if (doneButton != null) {
      doneButton.setEnabled(ready);
      doneButton.setColorFilter(ready ? Color.WHITE : Color.GRAY);
    }
  }

  // ========================================
  // SeekBar.OnSeekBarChangeListener
  // ========================================

  @Override
  public final void onStartTrackingTouch(SeekBar seekBarView) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBarView) {
  }

  @Override
  public final void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {
    // Progress set by applyZoom is ignored, so slider moves made in code do not feed back into the
    // ZoomController. User progress maps linearly back to a scale: min 1, max 5 and progress 25
    // give 4 / 100 * 25 + 1 = 2.
    if (fromUser) {
      final float zoom = (zoomState.maxScale - zoomState.minScale) / 100f * progress + zoomState.minScale;
      zoomState.setScale(zoom, fromUser);
    }
  }

}
