/*
 * Adapts Conscrypt's hostname verification callback to the platform's default HttpsURLConnection
 * verifier and exposes one shared instance.
 */
package app.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.conscrypt.ConscryptHostnameVerifier;

public final class DefaultHostnameVerifier implements ConscryptHostnameVerifier {

  public static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

  /**
   * Checks the host name with the platform's default verifier.
   */
  @Override
  public boolean verify(X509Certificate[] certs, String hostname, SSLSession session) {
    // The certificate array is ignored; only the host name and the session reach the default
    // verifier.
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }

}
