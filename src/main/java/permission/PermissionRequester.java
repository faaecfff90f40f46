package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the user for a runtime permission that is not granted yet, showing its rationale first.
 * Nothing is asked without a permission or when it is granted.
 */
public final class PermissionRequester {

    public static final int REQUEST_CODE = 0x5e;

    public PermissionRequest request;

    public void setPermission(PermissionRequest request) {
        this.request = request;
    }

    public void start(Activity activity) {
        if (request == null || ContextCompat.checkSelfPermission(activity, request.permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (request.rationaleResId != 0) {
            Toast.makeText(activity, request.rationaleResId, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[] { request.permission }, REQUEST_CODE);
    }
}
