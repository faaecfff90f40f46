/*
 * Links a device to a transport channel and forwards connection events to it. The channel kinds
 * share this base, which holds one device reference and one connection pool. Subclasses supply
 * open, read, write, close and getType. disconnect detaches the device and then shuts the
 * transport through closeQuietly. isActive combines the type's server flag with the state of the
 * pooled channel.
 */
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
 * clientConnected, clientDisconnected or fail.
 */
public abstract class BaseDatasource implements RawChannel, TypedConnection {
  public static final Logger LOG = LoggerProvider.getLogger("Datasource");

  public final ConnectionPool pool = new ConnectionPool(2);
  public final Object lock = new Object();
  /**
   * Null after disconnect or when built without a device; every callback checks it under lock
   * before use.
   */
  @Nullable public Device device;

  public BaseDatasource() {
    device = null;
  }

  public BaseDatasource(Device device) {
    this.device = device;
  }

  public final void disconnect() {
    synchronized(lock) {
      device = null;
    }
    // Close runs after the lock is released, so the transport is shut only once the device is
    // already detached.
    closeQuietly();
  }

  public final boolean isActive() {
    // The && short-circuit means pool.get() is never reached for client kinds, so clients always
    // report false.
    return getType().isServer() && pool.get().isOpen();
  }

  public final void clientConnected(@Nullable Serializable address) {
    synchronized(lock) {
      if(device != null) {
        device.onClientConnected(address);
      }
    }
  }

  public final void clientDisconnected(@Nullable Serializable address) {
    synchronized(lock) {
      if(device != null) {
        device.onClientDisconnected(address);
      }
    }
  }

  public final void fail(@NotNull IoFailureException e) {
    synchronized(lock) {
      if(device != null) {
        // The device receives a new wrapper around e, not e itself.
        device.onInternalError(new IoFailureException(e));
      }
    }
  }

  public final void closeQuietly() {
    // Only IoFailureException is swallowed; any other exception from close still reaches the
    // caller.
    try { close(); } catch(IoFailureException ignored) {}
  }
}
