/*
 * Holds the port settings for the WebSocket server datasource and adds SSL settings, which matches
 * also compares.
 */
package datasource;

import org.jetbrains.annotations.NotNull;

import app.util.AbstractDatasource;
import config.ConfigStore;
import device2.ConfigException;
import device2.ErrorCode;
import ssl.SslSettings;

public final class SslServerDatasource extends PortDatasource {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = WebSocketServerConnection.TYPE;

  // =============== DEFAULT ===============
  public static final SslSettings DEFAULT_SSL_CONFIG = new SslSettings();

  // =============== VARIABLES ===============
  public SslSettings sslConfig;

  // =============== CONSTRUCTORS ===============
  public SslServerDatasource() {
    super();
  }

  public SslServerDatasource(int port) {
    super(port);
  }

  // =============== INHERITANCE ===============
  @Override
  public final boolean matches(@NotNull AbstractDatasource server) {
    if(server instanceof SslServerDatasource) {
      SslServerDatasource s = (SslServerDatasource)server;
      // Both the port and the SSL settings must match.
      return super.matches(s) && sslConfig.matches(s.sslConfig);
    }
    else
      return false;
  }

  @Override
  @NotNull
  public final AbstractDatasource copy() {
    SslServerDatasource config = new SslServerDatasource(port);
    config.sslConfig = new SslSettings(DEFAULT_SSL_CONFIG);
    return config;
  }

  @Override
  @NotNull
  public final DatasourceType getType() {
    return TYPE;
  }

  @Override
  public final void load(@NotNull ConfigStore store, int version) throws ConfigException {
    switch(version) {
      case 1: break;
      default: throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_VERSION);
    }
    // Only the port is read here; sslConfig is left as it was.
    super.load(store, 1);
  }

  @Override
  public final void save(@NotNull ConfigStore store, int version) {
    // Only the port is written, under the key PortDatasource uses; the version argument is
    // ignored.
    store.putInt(port, "SERVER_PORT");
  }
}
