package datasource;

public enum DatasourceType {
  BLUETOOTH_CLIENT,
  BLUETOOTH_SERVER,
  HTTP_CLIENT,
  TCP_CLIENT,
  TCP_SERVER,
  UDP_CLIENT,
  UDP_SERVER,
  WEBSOCKET_CLIENT,
  WEBSOCKET_SERVER;

  public final boolean isClient() {
    // HTTP_CLIENT is neither client nor server; every other non-server type counts as a client.
    return !isServer() && this != HTTP_CLIENT;
  }

  /** A server's client that hangs up ends only that client: the next read waits for a new one. */
  public final boolean ignoresEndOfStream() {
    return isServer();
  }

  public final boolean isServer() {
    switch (this) {
      case BLUETOOTH_SERVER:
      case TCP_SERVER:
      case UDP_SERVER:
      case WEBSOCKET_SERVER:
        return true;
      default:
        return false;
    }
  }
}
