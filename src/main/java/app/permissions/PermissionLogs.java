/*
 * Holds the one logger that PermissionRequester writes its permission requests to.
 */
package app.permissions;

import app.logging.Logger;
import app.logging.LoggerProvider;

public final class PermissionLogs {
    public static final Logger logger = LoggerProvider.getLogger("Permissions");

    private PermissionLogs() {
    }
}
