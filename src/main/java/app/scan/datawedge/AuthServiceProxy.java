package app.scan.datawedge;

import android.os.IBinder;

/**
 * Proxy implementing the interface to the remote authentication service.
 */
public final class AuthServiceProxy extends com.google.android.gms.internal.auth.a_2
    implements AuthInterface {

  /**
   * Constructs a new instance with the given binder.
   *
   * @param binder the binder used to remotely communicate to the authentication service.
   */
  public AuthServiceProxy(IBinder binder, String name, int code) {
    // The binder, name and code are passed to the superclass unchanged.
    super(binder, name, code);
  }
}
