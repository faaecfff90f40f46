package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device offers to the scanners.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Whether the device has a camera for the camera scanners. */
    public static boolean isSupported(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
