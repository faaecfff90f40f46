package datasource;

import org.jetbrains.annotations.NotNull;

import app.util.AbstractDatasource;

public final class TcpClientDatasource extends NetworkDatasource {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = TcpClientChannel.TYPE;

  // =============== CONSTRUCTORS ===============
  public TcpClientDatasource() {
    super();
  }

  public TcpClientDatasource(String address, int port) {
    super(address, port);
  }

  // =============== INHERITANCE ===============
  @Override
  public final boolean matches(@NotNull AbstractDatasource server) {
    // The type check stops a different NetworkDatasource with the same address and port from
    // matching.
    if(server instanceof TcpClientDatasource)
      return super.matches(server);
    else
      return false;
  }

  @Override
  @NotNull
  public final AbstractDatasource copy() {
    return new TcpClientDatasource(address, port);
  }

  @Override
  @NotNull
  public final DatasourceType getType() {
    return TYPE;
  }
}
