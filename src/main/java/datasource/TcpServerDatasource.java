/*
 * Holds the port for the TCP server channel, with PortDatasource's default of 9999.
 */
package datasource;

import org.jetbrains.annotations.NotNull;

import app.util.AbstractDatasource;

public final class TcpServerDatasource extends PortDatasource {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = TcpServerChannel.TYPE;

  // =============== CONSTRUCTORS ===============
  public TcpServerDatasource() {
    super();
  }

  public TcpServerDatasource(int port) {
    super(port);
  }

  // =============== INHERITANCE ===============
  @Override
  public final boolean matches(@NotNull AbstractDatasource server) {
    // The type check stops a PortDatasource of another kind with the same port from matching.
    if(server instanceof TcpServerDatasource)
      return super.matches(server);
    else
      return false;
  }

  @Override
  @NotNull
  public final AbstractDatasource copy() {
    return new TcpServerDatasource(port);
  }

  @Override
  @NotNull
  public final DatasourceType getType() {
    return TYPE;
  }
}
