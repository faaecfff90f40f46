/*
 * Builds requests for the app's own runtime permissions, filtered by grant state. It reads the
 * permission names requested in the app's manifest and keeps those whose base protection is
 * dangerous. It then compares each request's isGranted with the given flag.
 */
package permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;

import app.permissions.PermissionRequest;

/**
 * The runtime (dangerous) permissions the app's manifest asks for, as requests.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /** The app's runtime permissions whose grant state equals {@code granted}. */
    public static ArrayList<PermissionRequest> check(Context context, boolean granted) {
        final ArrayList<PermissionRequest> result = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions, and the
            // result is then an empty list.
            if (info.requestedPermissions == null)
                return result;
            for (String name : info.requestedPermissions) {
                final PermissionInfo permission;
                try {
                    permission = pm.getPermissionInfo(name, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission name the system does not know is skipped instead of ending the
                    // whole scan.
                    continue;
                }
                // getProtection gives the base protection level without its flag bits, so a
                // dangerous permission that carries extra flags still passes.
                if (permission.getProtection() != PermissionInfo.PROTECTION_DANGEROUS)
                    continue;
                final PermissionRequest request = new PermissionRequest(name);
                // With granted true the list holds the permissions already allowed; with false it
                // holds those still to be asked for.
                if (request.isGranted(context) == granted)
                    result.add(request);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package always exists
        }
        return result;
    }
}
