/*
 * Runs a TCP server on the configured port and serves its client through the pooled channel. open
 * binds the server socket. When the pooled channel is not open, the next read blocks in accept and
 * reports the new client to the device. End of stream or any read failure closes only the client,
 * so the following read waits for another while the server socket stays bound. close shuts the
 * client without a notice and then the server socket.
 */
package datasource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import device.Device;
import device2.IoFailureException;
import device2.StateException;

public final class TcpServerChannel extends ServerChannel {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = DatasourceType.TCP_SERVER;

  // =============== VARIABLES ===============
  public final TcpServerDatasource config;
  @Nullable public ServerSocket serverSocket;

  // =============== CONSTRUCTORS ===============
  public TcpServerChannel(TcpServerDatasource config, @NotNull Device d) {
    super(d);
    this.config = config;
    serverSocket = null;
    StreamEndpoint endpoint = new StreamEndpoint(1);
    endpoint.flush();
    // The endpoint is added before any open, since read, write, close and isActive all reach it
    // through pool.get.
    pool.add(endpoint);
  }

  // =============== INHERITANCE ===============
  @Override
  public final void write(byte[] data) throws IoFailureException {
    // Writing needs both a bound server and a connected client; the two cases raise different
    // state codes.
    if(serverSocket == null)
      throw new StateException(1);
    if(!isActive())
      throw new StateException(0);
    try {
      pool.get().write(data);
    }
    catch(IOException e) {
      throw IoFailureException.fromIOException(e);
    }
    catch(Exception e) {
      throw new IoFailureException(e);
    }
  }

  @Override
  public final int read(byte[] data) {
    int length;
    try {
      try {
        Channel channel = pool.get();
        // wait for a client before the first read
        if(!channel.isOpen()) {
          // Blocks until a client connects; its address is then reported through clientConnected.
          channel.accept(serverSocket);
          clientConnected(channel.getAddress());
        }
        length = channel.read(data);
      }
      catch(InterruptedException e) {
        // InterruptedException passes on unwrapped, after the outer handler has closed the client.
        throw e;
      }
      catch(IOException e) {
        throw IoFailureException.fromIOException(e);
      }
      catch(Exception e) {
        throw new IoFailureException(e);
      }
    }
    catch(Throwable t) {
      // Any failure drops the current client and tells the device, so the next read starts with
      // accept again.
      closeChannel(true);
      // sneakyThrow lets a checked exception such as InterruptedException leave a method that
      // declares none.
      throw sneakyThrow(t);
    }
    // -1 means the client hung up: it is closed and reported, and the -1 is still returned to the
    // caller.
    if(length < 0)
      closeChannel(true);
    return length;
  }

  @Override
  public final void close() throws IoFailureException {
    try {
      // The client is closed without a disconnect callback to the device.
      Throwable t = closeChannel(false);
      ServerSocket server = serverSocket;
      if(server != null) {
        try {
          server.close();
        }
        catch(Throwable r) {
          // An earlier client-close failure is logged only when closing the server socket also
          // fails.
          if(t != null)
            LOG.logThrowable("TCPServer.closeServer()", t);
          t = r;
        }
      }
      // Cleared even after a failure, so a later open binds again.
      serverSocket = null;
      if(t != null)
        throw new IoFailureException(t);
    } catch(Exception e) {
      throw new IoFailureException(e);
    }
  }

  @Override
  public final void open(int timeoutMillis) throws IoFailureException {
    if(serverSocket == null) {
      IoFailureException exc = null;
      try {
        // The pooled endpoint is flushed before a new server socket is bound.
        pool.get().flush();
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(config.port));
      }
      catch(IOException e) {
        exc = IoFailureException.fromIOException(e);
      }
      catch(Throwable r) {
        exc = new IoFailureException(r);
      }
      if(exc != null) {
        if(serverSocket != null) {
          try {
            serverSocket.close();
          }
          catch(IOException e) {
            exc.addSuppressed(e);
          }
        }
        serverSocket = null;
        throw exc;
      }
    }
  }

  @Override
  public final DatasourceType getType() {
    return TYPE;
  }

  /** Throws the given exception, checked or not, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public final Exception closeChannel(boolean notifyClients) {
    Exception t = null;
    try {
      Channel channel = pool.get();
      if(notifyClients) {
        // The device hears of the disconnect before the channel is closed.
        clientDisconnected(channel.getAddress());
      }
      channel.close();
    }
    catch(Exception e) {
      t = e;
    }
    // Returns the failure instead of throwing it, so close can carry on and report it.
    return t;
  }
}
