package datasource;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.logging.Logger;
import app.logging.LoggerProvider;
import device.Device;
import device2.IoFailureException;
import pool.ConnectionPool;

/**
 * Base for all channels. Every access to device holds lock, so disconnect cannot interleave with
 * send, sendUrgent or fail.
 */
public abstract class BaseDatasource implements RawChannel, TypedConnection {
  public static final Logger LOG = LoggerProvider.getLogger("Datasource");

  public final ConnectionPool pool = new ConnectionPool(2);
  public final Object lock = new Object();
  @Nullable public Device device;

  public BaseDatasource() {
    device = null;
  }

  public BaseDatasource(Device device) {
    this.device = device;
  }

  /**
   * The device is detached first, so callbacks racing with close become no-ops; close errors are
   * swallowed.
   */
  public final void disconnect() {
    synchronized(lock) {
      device = null;
    }
    closeQuietly();
  }

  public final boolean isActive() {
    // Client types always report false here.
    return getType().isServer() && pool.get().isOpen();
  }

  public final void send(@Nullable Serializable data) {
    synchronized(lock) {
      if(device != null) {
        device.logDebug(data);
      }
    }
  }

  public final void sendUrgent(@Nullable Serializable data) {
    synchronized(lock) {
      if(device != null) {
        device.logInfo(data);
      }
    }
  }

  /**
   * After disconnect, failures are dropped without notice.
   */
  public final void fail(@NotNull IoFailureException e) {
    synchronized(lock) {
      if(device != null) {
        device.onInternalError(new IoFailureException(e));
      }
    }
  }

  public final void closeQuietly() {
    try { close(); } catch(IoFailureException ignored) {}
  }
}
