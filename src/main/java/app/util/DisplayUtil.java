package app.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.Surface;

/** Display rotation helpers. */
public abstract class DisplayUtil {

  /** The {@code Surface.ROTATION_*} value of the activity's display. */
  public static int getDisplayRotation(final Activity activity) {
    return activity.getWindowManager().getDefaultDisplay().getRotation();
  }

  /** Degrees (0, 90, 180, 270) of a {@code Surface.ROTATION_*} value. */
  public static int rotationToDegrees(final int rotation) {
    switch (rotation) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      default:
        return 0;
    }
  }

  /** True if the system setting for auto-rotation is on; a missing setting counts as off. */
  public static boolean isAutoRotationEnabled(final Activity activity) {
    return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
  }
}
