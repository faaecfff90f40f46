/*
 * Holds the settings for an HTTP client datasource. Address and port come from NetworkDatasource;
 * this class adds request method, header key set, payload encoding, charset, content type and an
 * SSL flag. load and save handle the same keys after delegating to the parent. matches compares
 * every setting, and copy builds an instance whose header set is separate from this one. The
 * constructors set only address and port.
 */
package datasource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.common.MultiHandler;
import app.util.AbstractDatasource;
import app.util.NullSafeEquality;
import config.ConfigStore;
import device2.ConfigException;
import device2.ErrorCode;
import ssl.SslSettings;

public final class HttpDatasource extends NetworkDatasource {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = HttpConnection.DEFAULT_TYPE;

  // =============== DEFAULT ===============
  public static final RequestMethod DEFAULT_METHOD = RequestMethod.GET;

  public static final MultiHandler HEADER_KEYS;
  static {
    // Default header key names, passed to store.getSet when load reads the saved header keys.
    String[] headers = new String[] {"PROTOCOL", "STATUS_CODE", "STATUS_MESSAGE", "HEADERS", "BODY"};
    MultiHandler set = new MultiHandler(24, false);
    set.target = new HashSet<String>(Arrays.asList(headers));
    HEADER_KEYS = set;
  }

  public static final DataEncoding DEFAULT_ENCODING = DataEncoding.TEXT_UTF8URL;

  public static final SslSettings DEFAULT_SSL_CONFIG = new SslSettings();

  // =============== VARIABLES ===============
  @NotNull public RequestMethod method;
  @NotNull public MultiHandler headerKeys;
  @NotNull public DataEncoding encoding;

  @NotNull public String charset;

  @NotNull public String contentType;

  @NotNull public SslSettings sslConfig;

  // =============== CONSTRUCTORS ===============
  public HttpDatasource() {
    super();
  }

  public HttpDatasource(@Nullable String address, int port) {
    super(address, port);
  }

  // =============== INHERITANCE ===============
  @Override
  public final boolean matches(@NotNull AbstractDatasource server) {
    if(server instanceof HttpDatasource) {
      HttpDatasource s = (HttpDatasource)server;
      // Header keys are compared as sets, so order does not matter; charset and content type use
      // null-tolerant equality.
      return super.matches(s) && method == s.method
          && headerKeys.target.equals(s.headerKeys.target) && encoding == s.encoding
          && NullSafeEquality.equal(charset, s.charset)
          && NullSafeEquality.equal(contentType, s.contentType)
          && sslConfig.matches(s.sslConfig);
    }
    else
      return false;
  }

  @Override
  @NotNull
  public final AbstractDatasource copy() {
    // Address and port go through the constructor, so a null address becomes empty via setAddress.
    HttpDatasource config = new HttpDatasource(address, port);
    config.method = method;
    // Copies into a new HashSet, so later additions or removals on either instance's header keys
    // leave the other unchanged.
    config.copyHeaderKeys(headerKeys);
    config.encoding = encoding;
    // A null charset or content type becomes an empty string in the copy.
    config.charset = charset == null ? "" : charset;
    config.contentType = contentType == null ? "" : contentType;
    config.sslConfig = new SslSettings(sslConfig);
    return config;
  }

  @Override
  @NotNull
  public final DatasourceType getType() {
    return TYPE;
  }

  @Override
  public final void load(@NotNull ConfigStore store, int version) throws ConfigException {
    // Only version 1 is accepted, and any other value is rejected before anything is read, so that
    // failure leaves every field unchanged.
    switch(version) {
      case 1: break;
      default: throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_VERSION);
    }
    super.load(store, 1);
    String methodVal = store.getString("REQUEST_METHOD", DEFAULT_METHOD.toString());
    try {
      // valueOf is exact and case-sensitive: a stored "get" does not match GET and ends in
      // UNKNOWN_REQUEST_METHOD.
      method = RequestMethod.valueOf(methodVal);
    }
    catch(IllegalArgumentException e) {
      throw new ConfigException(ErrorCode.UNKNOWN_REQUEST_METHOD);
    }
    headerKeys.target = store.getSet((Set)HEADER_KEYS.target);
    String encodingVal = store.getString("DATA_ENCODING", DEFAULT_ENCODING.toString());
    try {
      encoding = DataEncoding.valueOf(encodingVal);
    }
    catch(IllegalArgumentException e) {
      throw new ConfigException(ErrorCode.UNKNOWN_DATA_ENCODING);
    }
    // When these keys are absent, the charset defaults to utf-8 and the content type to plain text
    // in utf-8.
    charset = store.getString("DATA_CHARSET", "utf-8");
    contentType = store.getString("CONTENT_TYPE", "text/plain; charset=utf-8");
    // Only the enabled flag is read; the other SslSettings fields keep whatever they held.
    sslConfig.enabled = store.getBoolean("SSL_ENABLED", false);
  }

  @Override
  public final void save(@NotNull ConfigStore store, int version) {
    // The parent writes address and port first, under the same keys that load reads back through
    // super.load.
    super.save(store, version);
    store.putString("REQUEST_METHOD", method.toString());
    store.putSet((Set)headerKeys.target);
    store.putString("DATA_ENCODING", encoding.toString());
    store.putString("DATA_CHARSET", charset);
    store.putString("CONTENT_TYPE", contentType);
    store.putBoolean("SSL_ENABLED", sslConfig.enabled);
  }

  @Override
  @Nullable
  public final String getDefaultAddress() {
    // The no-arg constructor uses this address and the -1 port below.
    return "httpbin.org/ip?";
  }

  @Override
  public final int getDefaultPort() {
    // NetworkDatasource's no-arg constructor reaches this override through virtual dispatch before
    // this class's fields exist; that works because it returns a constant.
    return -1;
  }

  // =============== METHODS ===============
  public final void copyHeaderKeys(@NotNull MultiHandler headers) {
    MultiHandler set = new MultiHandler(24, false);
    set.target = new HashSet<>((Set)headers.target);
    headerKeys = set;
  }
}
