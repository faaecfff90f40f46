package app.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * One runtime permission to ask for, with the text that explains why when the user declined
 * before.
 */
public final class PermissionRequest {
    public final String permission;
    /** String resource of the rationale, 0 for none. */
    public int rationaleId;
    public int requestCode = 1;

    public PermissionRequest(String permission) {
        this.permission = permission;
    }

    public boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
