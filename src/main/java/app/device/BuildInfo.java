/*
 * Captures the device's Android SDK level once, when the class first initializes.
 */
package app.device;

import android.os.Build;

public abstract class BuildInfo {
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
