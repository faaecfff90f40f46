package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public abstract class PermissionUtils {

  /** True if every one of {@code permissions} is granted. */
  public static boolean hasPermissions(final Context context, final String[] permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
