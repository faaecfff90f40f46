package app.permission;

import java.util.ArrayList;

/**
 * Holds the default value {@link #DEFAULT}.
 * Loading this class also initializes {@link PendingPermissions}.
 */
public abstract class PermissionDefaults {

  public static final int DEFAULT;

  static {
    // Assigned here rather than inline, so DEFAULT is no compile-time constant and reading it
    // loads the class.
    DEFAULT = 0;
    /* Reading the field initializes PendingPermissions. */
    final ArrayList pending = PendingPermissions.pendingPermissions;
  }
}
