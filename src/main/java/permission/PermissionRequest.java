package permission;

/**
 * A runtime permission to ask for, with the text that tells the user why (0: none).
 */
public final class PermissionRequest {
    public final String permission;
    public int rationaleResId;

    public PermissionRequest(String permission) {
        this.permission = permission;
    }
}
