/*
 * Decides how the scanner screen follows the device. It picks an OrientationLock mode from the
 * requested orientation, the manifest's configChanges flags and multi-window state, then starts a
 * DeviceOrientationListener that writes deviceOrientation, viewRotation and surfaceRotation back
 * into this object's public fields. When the surface rotation changes, onSurfaceRotationChanged
 * retargets the activity's preview and its analysis or capture use case. On a quarter turn it also
 * flips the crop aspect ratio, and it swaps the overlay's image dimensions. The activity is both
 * owner and RotationCallback, and it already receives onRotationChanged during this constructor.
 */
package app.adapter;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Rational;
import android.view.Surface;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.util.DisplayUtil;

import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;


import java.util.Locale;

public final class OrientationManager {

  public static final Logger log = LoggerProvider.getLogger("mlk:OrientationManager");

  /** The scanner activity. */
  public final CameraXScannerActivity activity;

  /**
   * Created at the end of the constructor; it holds this manager and mutates its fields from
   * sensor events.
   */
  public final DeviceOrientationListener orientationListener;
  /**
   * Always the activity itself; onSurfaceRotationChanged casts it back to CameraXScannerActivity.
   */
  public final RotationCallback callback;

  /** The locked device orientation in degree (0, 90, 180, 270) or -1. */
  public int lockedDegrees;

  /** The display surface rotation (Surface.ROTATION_*). */
  public int surfaceRotation;

  /** The device orientation in degree (0, 90, 180, 270) or ORIENTATION_UNKNOWN (-1). */
  public int deviceOrientation = -1;

  /** The current rotation of the view in degrees. */
  public int viewRotation;

  /** Screen orientation locking mode. */
  public final OrientationLock lockMode;

  // ========================================

  public OrientationManager(final CameraXScannerActivity activity, final int orientation) {

    // -1 marks each value as not yet known. In LOCKED_ROTATE mode outside multi-window,
    // viewRotation stays -1 until the first usable sensor reading.
    this.lockedDegrees = -1;
    this.surfaceRotation = -1;
    this.viewRotation = -1;

    this.activity = activity;
    this.callback = activity;

    final boolean isMultiWindow = isMultiWindow();

    // Whether the activity handles orientation configuration changes itself
    boolean orientationChanges;
    // Reads the manifest's configChanges for this activity; only when orientation is declared
    // there can LOCKED_ROTATE be chosen. An unknown component counts as not declaring it.
    try {
      orientationChanges = (activity.getPackageManager()
              .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).configChanges
              & ActivityInfo.CONFIG_ORIENTATION) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      orientationChanges = false;
    }

    // Get the current rotation of the display.
    final int currentRotation = this.surfaceRotation = DisplayUtil.getDisplayRotation(activity);

    // In multi-window mode the screen orientation is not changed at all.
    if (isMultiWindow) {
      lockMode = OrientationLock.SENSOR;
    } else {
      // The four fixed orientations lock the screen and record its angle, and the same value is
      // then requested from the activity. For example, SCREEN_ORIENTATION_REVERSE_LANDSCAPE gives
      // lockedDegrees 270.
      switch (orientation) {
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
          // Screen is locked in requested orientation ------------------------------
          lockMode = OrientationLock.LOCKED_FIXED;
          switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
              this.lockedDegrees = 270;
              break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
              this.lockedDegrees = 180;
              break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
              this.lockedDegrees = 90;
              break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            default:
              this.lockedDegrees = 0;
              break;
          }
          activity.setRequestedOrientation(orientation);
          break;
        default:
          // Any other requested value takes one of two paths. If orientation changes are declared,
          // the screen is forced to portrait, the view rotates with the device, and the display
          // rotation at start is kept as lockedDegrees. Otherwise rotation is left to the system.
          if (orientationChanges) {
            // Take over locking of screen and rotate the view
            // with the device. ------------------------------
            this.lockMode = OrientationLock.LOCKED_ROTATE;
            this.lockedDegrees = DisplayUtil.rotationToDegrees(currentRotation);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else {
            // Automatically rotate view and bitmap with device sensors ------------------------------
            lockMode = OrientationLock.SENSOR;
          }
          break;
      }
    }

    // Reset view rotation unless the view follows the device rotation.
    if (lockMode != OrientationLock.LOCKED_ROTATE || isMultiWindow()) {
      // The callback sees a change from -1 to 0, so the activity starts with an unrotated view.
      final int oldViewRotation = this.viewRotation;
      viewRotation = 0;
      callback.onRotationChanged(this.viewRotation, oldViewRotation);
    }

    orientationListener = new DeviceOrientationListener(this, activity);
    // Without an orientation sensor the listener stays off, so deviceOrientation remains -1 and
    // only the rotations set here apply.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    } else {
      orientationListener.disable();
      log.debug("OrientationEventListener is disabled (canDetectOrientation="
              + orientationListener.canDetectOrientation() + ")");
    }

    log.info("*** init/create\n%s", toDebugString());
  }

  // ========================================
  // --
  // ========================================

  public final void onSurfaceRotationChanged(final int surfaceRotation) {
    // Takes a Surface.ROTATION_ value, not degrees; the orientation listener calls it only in
    // SENSOR mode with auto-rotation on.
    this.surfaceRotation = surfaceRotation;

    {
      final CameraXScannerActivity cameraActivity = ((CameraXScannerActivity)callback);

      CameraXScannerActivity.LOG.info(
              "onSurfaceRotationChanged(): %d",
              DisplayUtil.rotationToDegrees(surfaceRotation));

      // The preview and the analysis use case may not exist yet, so each is checked before it is
      // retargeted.
      if (cameraActivity.preview != null) {
        cameraActivity.preview.setTargetRotation(surfaceRotation);
      }

      final UseCase imageAnalysisUseCase = cameraActivity.imageAnalysis;
      if (imageAnalysisUseCase instanceof ImageAnalysis) {
        ((ImageAnalysis) imageAnalysisUseCase).setTargetRotation(surfaceRotation);
      } else if (imageAnalysisUseCase instanceof ImageCapture) {
        final ImageCapture capture = (ImageCapture) imageAnalysisUseCase;
        // The capture's previous target is read before it is replaced, so the turn between the two
        // can be measured.
        final int targetRotation = capture.getTargetRotation();
        final Rational oldRatio = cameraActivity.cropAspectRatio;
        capture.setTargetRotation(surfaceRotation);
        if (oldRatio != null) {
          // A quarter turn inverts the crop ratio while a half turn keeps it. For example, target
          // ROTATION_0 becoming ROTATION_90 is 90 degrees and turns a crop of 4/3 into 3/4.
          final int rotateDegrees = Math.abs(DisplayUtil.rotationToDegrees(surfaceRotation) - DisplayUtil.rotationToDegrees(targetRotation));
          if (rotateDegrees == 90 || rotateDegrees == 270) {
            cameraActivity.cropAspectRatio = new Rational(oldRatio.getDenominator(), oldRatio.getNumerator());
            capture.setCropAspectRatio(cameraActivity.cropAspectRatio);
          }
        }
      }

      // Overlay dimensions are swapped only when use cases get explicit rotation and both sizes
      // are positive. The swap happens when a tall shape meets a landscape rotation or a wide one
      // meets portrait. For example, width 480 and height 640 at ROTATION_90 are passed on as 640
      // and 480.
      if (cameraActivity.orientationManager.lockMode != OrientationLock.SENSOR) {
        final int oldHeight = cameraActivity.graphicOverlay.imageHeight;
        final int oldWidth = cameraActivity.graphicOverlay.imageWidth;
        final int currentRotation = surfaceRotation;
        if ((oldHeight > 0) && (oldWidth > 0)) {
          if ((oldHeight > oldWidth)
                  == (currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270)) {
            // Swap the overlay's image dimensions to match the new rotation.
            cameraActivity.graphicOverlay.setImageSourceInfo(oldHeight, oldWidth, cameraActivity.graphicOverlay.isImageFlipped);
          }
        }
      }
    }
  }

  // ========================================
  // --
  // ========================================

  /** The display rotation (a Surface.ROTATION_ value) that the use cases target. */
  public final int getRotation() {
    return surfaceRotation;
  }

  /** The use cases get the rotation set explicitly unless the screen follows the sensor. */
  public final boolean requiresRotation() {
    return lockMode != OrientationLock.SENSOR;
  }

  public final String toDebugString() {
    // Builds a multi-line log summary of configuration, surface rotation, lock mode, and device
    // and view degrees. A surface value other than 90, 180 or 270, including -1, prints as
    // ROTATION_0.
    final StringBuilder sb = new StringBuilder();

    final Resources resources = activity.getResources();
    final Configuration configuration = resources.getConfiguration();
    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      sb.append("    Configuration.ORIENTATION_PORTRAIT\n");
    } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      sb.append("    Configuration.ORIENTATION_LANDSCAPE\n");
    }

    final int surfaceRotation = this.surfaceRotation;
    if (surfaceRotation == Surface.ROTATION_90) {
      sb.append("    Surface.ROTATION_90\n");
    } else if (surfaceRotation == Surface.ROTATION_180) {
      sb.append("    Surface.ROTATION_180\n");
    } else if (surfaceRotation == Surface.ROTATION_270) {
      sb.append("    Surface.ROTATION_270\n");
    } else {
      sb.append("    Surface.ROTATION_0\n");
    }

    if (lockMode == OrientationLock.SENSOR) {
      sb.append("    screen: AUTO\n");
    } else if (lockMode == OrientationLock.LOCKED_FIXED) {
      sb.append(String.format(Locale.US, "    screen: LOCKED_FIXED (locked at %d\u00b0)\n",
              lockedDegrees));
    } else if (lockMode == OrientationLock.LOCKED_ROTATE) {
      sb.append(String.format(Locale.US, "    screen: LOCKED_ROTATE (locked at %d\u00b0)\n",
              lockedDegrees));
    }

    sb.append(String.format(Locale.US,"    device: %d\u00b0\n", deviceOrientation));
    sb.append(String.format(Locale.US,"    --> view: %d\u00b0", viewRotation));

    return sb.toString();
  }

  // ========================================
  // Helpers
  // ========================================

  public final boolean isMultiWindow() {
    // Multi-window mode exists only from API level N, so older devices always report false.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
  }
}
