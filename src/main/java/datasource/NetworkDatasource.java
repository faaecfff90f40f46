/*
 * Holds the address-and-port settings that network datasources share. The settings are stored
 * under SERVER_ADDRESS and SERVER_PORT, and two instances match when both values are equal.
 * Subclasses change the defaults by overriding getDefaultAddress and getDefaultPort, which both
 * the no-arg constructor and load use.
 */
package datasource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.util.AbstractDatasource;
import app.util.NullSafeEquality;
import config.ConfigStore;
import device2.ConfigException;
import device2.ErrorCode;

public abstract class NetworkDatasource extends AbstractDatasource {
  // =============== VARIABLES ===============
  public String address;
  public int port;

  // =============== CONSTRUCTORS ===============
  public NetworkDatasource() {
    // Overridable calls from a constructor run the subclass versions before subclass fields are
    // set, so overrides must not depend on subclass state.
    setAddress(getDefaultAddress());
    port = getDefaultPort();
  }

  public NetworkDatasource(String address, int port) {
    setAddress(address);
    this.port = port;
  }

  // =============== INHERITANCE ===============
  @Override
  public boolean matches(@NotNull AbstractDatasource server) {
    if(server instanceof NetworkDatasource) {
      NetworkDatasource s = (NetworkDatasource)server;
      // Any NetworkDatasource subclass passes this type check; subclasses add their own instanceof
      // test first.
      return NullSafeEquality.equal(address, s.address) && port == s.port;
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
    address = store.getString("SERVER_ADDRESS", getDefaultAddress());
    // getInt takes the default first and the key second, the reverse order of getString.
    port = store.getInt(getDefaultPort(), "SERVER_PORT");
  }

  @Override
  public void save(@NotNull ConfigStore store, int version) {
    store.putString("SERVER_ADDRESS", address);
    store.putInt(port, "SERVER_PORT");
  }

  // =============== METHODS ===============
  @Nullable
  public String getDefaultAddress() {
    return "127.0.0.1";
  }

  public int getDefaultPort() {
    return 9999;
  }

  public final void setAddress(@Nullable String address) {
    // Keeps address non-null: null becomes the empty string.
    this.address = address == null ? "" : address;
  }
}
