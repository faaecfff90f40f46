package permissionsupport;

import app.logging.Logger;
import app.logging.LoggerProvider;

/** The logger of the runtime permission requests. */
public final class PermissionLog {
    public static final Logger logger = LoggerProvider.getLogger("Permissions");

    private PermissionLog() {
    }
}
