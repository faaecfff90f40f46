/*
 * Host-implemented permission result callback that the rationale dialogs pick up on attach.
 */
package app.permission2;

import compat.PermissionResultCallback;

public interface PermissionCallbacks extends PermissionResultCallback {
}
