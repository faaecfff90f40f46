/*
 * Turns raw sensor angles into one of four device orientations and writes changes into the shared
 * OrientationManager. Each new orientation is stored on the manager. In LOCKED_ROTATE mode outside
 * multi-window, the view rotation follows it and the manager's callback receives the new and old
 * values. In SENSOR mode with system auto-rotation on, a turn to the side opposite the current
 * display rotation hands the manager the matching Surface rotation, so the camera use cases are
 * retargeted.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;

import app.device.CommonsLog;
import app.util.DisplayUtil;

/**
 * Maps device orientation sensor readings to view and surface rotations.
 */
public final class DeviceOrientationListener extends OrientationEventListener {
  public final OrientationManager manager;

  public DeviceOrientationListener(OrientationManager manager, Activity activity) {
    super(activity, SensorManager.SENSOR_DELAY_NORMAL);

    this.manager = manager;
  }

  @Override
  public final void onOrientationChanged(final int r) {
    final int orientation;
    // Only readings within 15 degrees of a right angle count; a reading such as 40 or 300 gives
    // ORIENTATION_UNKNOWN and is ignored, so readings in the gaps keep the previous orientation.
    // The mapping is inverted for the sides: a reading near 90 becomes 270 and one near 270
    // becomes 90.
    if ((r >= 0 && r <= 15) || (r >= 345 && r <= 360)) {
      orientation = 0;
    } else if (r >= 75 && r <= 105) {
      orientation = 270;
    } else if (r >= 165 && r <= 195) {
      orientation = 180;
    } else if (r >= 255 && r <= 285) {
      orientation = 90;
    } else {
      orientation = ORIENTATION_UNKNOWN;
    }

    final OrientationManager manager = this.manager;
    final int deviceOrientation = manager.deviceOrientation;

    if (orientation != ORIENTATION_UNKNOWN && orientation != deviceOrientation) {
      OrientationManager.log.info("*** onOrientationChanged()\n    device: %d\u00b0", orientation);

      manager.deviceOrientation = orientation;

      if (manager.lockMode == OrientationLock.LOCKED_ROTATE && !manager.isMultiWindow()) {
        final int oldViewRotation = manager.viewRotation;
        manager.viewRotation = orientation;
        manager.callback.onRotationChanged(manager.viewRotation, oldViewRotation);

        OrientationManager.log.info("    --> view: %d\u00b0", manager.viewRotation);
      }

      // Only an orientation equal to (180 + surface rotation in degrees) % 360 triggers a surface
      // update; with ROTATION_0 only orientation 180 matches.
      if (orientation == (180 + DisplayUtil.rotationToDegrees(manager.surfaceRotation)) % 360) {
        switch (manager.lockMode) {
          case SENSOR: {
            // Only follow the sensor if auto-rotation is enabled in the system settings
            final Context context = manager.activity;
            int autoRotation;
            try {
              autoRotation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
              CommonsLog.LOG.info("DisplayUtil.isAutoRotationEnabled(): setting ACCELEROMETER_ROTATION not found");
              // A missing setting counts as auto-rotation off, so the surface rotation is left
              // unchanged.
              autoRotation = 0;
            }
            if (autoRotation == 1) {
              final int rotationCompat;
              switch (orientation) {
                case 90:
                  rotationCompat = Surface.ROTATION_90;
                  break;
                case 180:
                  rotationCompat = Surface.ROTATION_180;
                  break;
                case 270:
                  rotationCompat = Surface.ROTATION_270;
                  break;
                default:
                  rotationCompat = Surface.ROTATION_0;
                  break;
              }
              manager.onSurfaceRotationChanged(rotationCompat);
              OrientationManager.log.info("    --> surf: %d\u00b0", orientation);
            }
            break;
          }
          default:
            break;
        }
      }

    }
  }
}
