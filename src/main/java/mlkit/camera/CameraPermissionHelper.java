/*
 * Checks that the scanner activity holds the camera permission and, when it does not, shows an
 * alert saying so and returns false.
 */
package mlkit.camera;

import android.content.pm.ApplicationInfo;

import app.cf.DismissAction;
import app.device.TaggedLogger;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.util.PermissionUtils;

import androidx.appcompat.app.AlertDialog;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;

public abstract class CameraPermissionHelper {
    public static final Logger LOG = LoggerProvider.getLogger("mlk:Common");

    public static boolean checkCameraPermission(CameraXScannerActivity activity) {
        String[] permissions = { "android.permission.CAMERA" };
        boolean status = PermissionUtils.hasPermissions(activity, permissions);
        if (!status) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TaggedLogger tagLogger = TaggedLogger.getInstance();
            if (tagLogger != null) {
                builder.setTitle(TaggedLogger.getInstance().tag);
            } else {
                ApplicationInfo appInfo = activity.getApplicationInfo();
                int appNameStringId = appInfo.labelRes;
                // labelRes is 0 when the application label is a literal string, so
                // nonLocalizedLabel is used instead of a resource lookup.
                builder.setTitle(appNameStringId == 0 ? appInfo.nonLocalizedLabel.toString() : activity.getString(appNameStringId));
            }

            builder.setMessage(activity.getString(R.string.commons_toast_no_camera_permissions));
            builder.setPositiveButton(android.R.string.ok, null);
            // Closing the dialog by any means runs DismissAction with the activity and code 1; the
            // OK button has no listener of its own.
            builder.setOnDismissListener(new DismissAction(activity, 1));
            builder.show();
        }

        // The dialog does not block, so false comes back while it is still showing.
        return status;
    }
}
