package mlkit.camera;

import android.content.pm.ApplicationInfo;

import app.cf.DismissAction;
import app.device.TaggedLogger;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.util.PermissionUtils;

import billing.client.ResponseHelper;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;

import dialog.DialogParams;

public abstract class CameraPermissionHelper {
    public static final Logger LOG = LoggerProvider.getLogger("mlk:Common");

    /**
     * Returns true only when the camera permission is already granted. Otherwise it shows a dialog
     * and returns false, and the permission itself is not requested here.
     */
    public static boolean checkCameraPermission(CameraXScannerActivity activity) {
        String[] permissions = { "android.permission.CAMERA" };
        boolean status = PermissionUtils.hasPermissions(activity, permissions);
        if (!status) {
            final ResponseHelper builder = new ResponseHelper(activity);
            TaggedLogger tagLogger = TaggedLogger.getInstance();
            final DialogParams params = (DialogParams) builder.params;
            if (tagLogger != null) {
                params.title = TaggedLogger.getInstance().tag;
            } else {
                ApplicationInfo appInfo = activity.getApplicationInfo();
                int appNameStringId = appInfo.labelRes;
                // A labelRes of 0 means the label is not a string resource, so the raw
                // nonLocalizedLabel is used instead.
                params.title = appNameStringId == 0 ? appInfo.nonLocalizedLabel.toString() : activity.getString(appNameStringId);
            }

            params.message = activity.getString(R.string.commons_toast_no_camera_permissions);
            // With a null listener, OK only closes the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            params.dismissListener = new DismissAction(activity, 1);
            builder.showDialog();
        }

        return status;
    }
}
