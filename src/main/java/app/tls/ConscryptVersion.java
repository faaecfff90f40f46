package app.tls;

import org.conscrypt.Conscrypt;

/**
 * Check if the Conscrypt TLS security provider version is supported in our runtime environment.
 */
public abstract class ConscryptVersion {

  /**
   * Accepts version 2.1.x or any later version: 2.0.9 is rejected, while 2.1.0, 2.5.0 and 3.0.0
   * pass.
   */
  public static boolean isVersionSupported() {
    final Conscrypt.Version version = Conscrypt.version();
    boolean result = true;
    if (version.major() != 2) {
      if (version.major() > 2) {
        // accept newer major version numbers
      } else {
        result = false;
      }
    } else {
      if (version.minor() != 1) {
        if (version.minor() > 1) {
          // accept newer minor version numbers
        } else {
          result = false;
        }
      } else {
        if (version.patch() < 0) {
          result = false;
        } else {
          // accept any patch level
        }
      }
    }
    return result;
  }

  /**
   * Returns the stored ConscryptAvailability flag; it does not call isVersionSupported.
   */
  public static boolean isSupported() {
    return ConscryptAvailability.supported;
  }

}
