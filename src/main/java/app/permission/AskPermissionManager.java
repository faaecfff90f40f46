package app.permission;

import android.content.Context;
import android.os.Looper;

import app.cf.EventDispatcher;

import app.logging.Logger;

import storage.Store;

import util.StringUtils;

/**
 * Singleton which forwards permission callbacks as messages to a handler on the main looper.
 */
public final class AskPermissionManager {

  public static final Logger logger;

  public static final EventDispatcher handler;

  static {
    // Bound to the main looper, so every callback message is handled on the main thread.
    handler = new EventDispatcher(Looper.getMainLooper());
    // Stays null until getInstance() creates the singleton.
    handler.manager = null;
    // Shares the permission logger; reading it initializes PendingPermissions.
    logger = PendingPermissions.logger;
  }

  public final Store store;

  /**
   * The application context, or {@code null} if no context was given.
   */
  public final Context context;

  /**
   * The self reference of the singleton pattern.
   */
  public static AskPermissionManager instance;

  /**
   * Returns the instance of the singleton pattern, creating it on the first call.
   * The instance is also registered at the handler.
   *
   * @return the instance of the {@link AskPermissionManager}
   */
  public static AskPermissionManager getInstance(Context context) {
    /* Create the singleton. */
    if (instance == null) {
      logger.debug("-- AskPermissionManager:create");
      // Only the first caller's context is kept; context arguments of later calls are ignored.
      instance = new AskPermissionManager(context);
      handler.manager = instance;
    }
    logger.debug("-- AskPermissionManager:getInstance");
    // If the handler has no manager at this point, the existing instance is registered again.
    if (handler.manager == null) {
      handler.manager = instance;
    }
    return instance;
  }

  /**
   * Sends the given {@code action} as an empty message to the handler.
   *
   * @param action the message code to send
   */
  public static void sendCallback(final int action) {
    logger.info(StringUtils.concat(action, "-- Send Callback: "));
    handler.sendEmptyMessage(action);
  }

  /**
   * Sends the finished message (code 1000) to the handler.
   *
   * @see #sendCallback(int)
   */
  public static void sendFinishedCallback() {
    logger.info("-- Send Callback: FINISHED");
    // Sends code 1000 with no data, the same message sendCallback(1000) would send, apart from the
    // log text.
    handler.sendMessage(handler.obtainMessage(1000));
  }

  /**
   * Creates the manager for the application context of the given context.
   */
  public AskPermissionManager(final Context argContext) {
    // Keeps the application context, so the singleton does not hold on to an activity.
    context = (argContext != null) ? argContext.getApplicationContext() : null;
    store = new Store(12);
  }
}
