package app.tls;

import org.conscrypt.ConscryptHostnameVerifier;

public final class DefaultHostnameVerifier implements ConscryptHostnameVerifier {

  /**
   * One shared instance is enough, since the class holds no state.
   */
  public static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

}
