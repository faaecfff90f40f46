package app.util;

import javax.net.ssl.SSLContext;

public abstract class TlsContextFactory {

  public static SSLContext createTlsContext(Object mode) {
    try {
      SSLContext result;
      // Throws NoSuchAlgorithmException if the provider lacks TLSv1.2.
      result = SSLContext.getInstance("TLSv1.2");
      result.init(null, null, null); // default key managers, trust managers and random source
      return result;
    } catch (Throwable thrown) {
      // Checked exceptions escape undeclared and keep their original type.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Never returns normally; the return type only lets callers write "throw".
    throw (T) thrown;
  }

}
