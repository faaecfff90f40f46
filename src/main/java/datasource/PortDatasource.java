/*
 * Holds the settings for datasources that are identified only by a local port. load and save use
 * the SERVER_PORT key, and matches compares the port alone.
 */
package datasource;

import org.jetbrains.annotations.NotNull;

import app.util.AbstractDatasource;
import config.ConfigStore;
import device2.ConfigException;
import device2.ErrorCode;

public abstract class PortDatasource extends AbstractDatasource {
  // =============== VARIABLES ===============
  public int port;

  // =============== CONSTRUCTORS ===============
  public PortDatasource() {
    // 9999 is the default here and in load, so a no-arg instance and a load from an empty store
    // agree.
    port = 9999;
  }

  public PortDatasource(int port) {
    this.port = port;
  }

  // =============== INHERITANCE ===============
  @Override
  public boolean matches(@NotNull AbstractDatasource server) {
    if(server instanceof PortDatasource) {
      PortDatasource s = (PortDatasource)server;
      return port == s.port;
    }
    else
      return false;
  }

  @Override
  public void load(@NotNull ConfigStore store, int version) throws ConfigException {
    switch(version) {
      case 1: break;
      default: throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_VERSION);
    }
    port = store.getInt(9999, "SERVER_PORT");
  }

  @Override
  public void save(@NotNull ConfigStore store, int version) {
    store.putInt(port, "SERVER_PORT");
  }
}
