package app.tls;

/**
 * Reports whether the Conscrypt TLS security provider is enabled.
 */
public abstract class ConscryptStatus {

  /**
   * Returns ConscryptFlags.enabled as is; this class never changes it.
   */
  public static boolean isEnabled() {
    return ConscryptFlags.enabled;
  }

}
