package app.permission;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;
import app.logging.LoggerProvider;

/**
 * Holds the {@link List} of pending permissions and the logger of the permission classes.
 */
public abstract class PendingPermissions {

  /**
   * Starts null and may still be null when read directly; only getPendingPermissions() guarantees
   * a list.
   */
  public static ArrayList pendingPermissions;

  public static final Logger logger = LoggerProvider.getLogger("Sample Permissions");

  /**
   * Returns the list of pending permissions. The returned list is never {@code null}.
   * If no pending values exist an empty list is returned.
   *
   * @return a {@link List}, never {@code null}, may be empty
   */
  public static List getPendingPermissions() {
    // Created on first call; every later call returns this same shared list.
    if (pendingPermissions == null) {
      pendingPermissions = new ArrayList();
    }
    return pendingPermissions;
  }
}
