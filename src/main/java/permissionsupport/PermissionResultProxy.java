package permissionsupport;

/** Told whether all permissions of a request run were granted (instead of an activity result). */
public interface PermissionResultProxy {
    void onResult(boolean allGranted);
}
