/*
 * Carries bytes over one TCP socket to the address and port in a TcpClientDatasource. open
 * connects and captures the socket's input and output streams, and read and write use those
 * streams directly. close tears the connection down step by step and clears all three fields so
 * that open can reconnect. Every I/O failure reaches the caller as IoFailureException.
 */
package datasource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.jetbrains.annotations.Nullable;

import device2.IoFailureException;

/**
 * The socket opens lazily in open; the timeout bounds only the connect, not later reads.
 */
public final class TcpClientChannel extends ClientChannel {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = DatasourceType.TCP_CLIENT;

  // =============== VARIABLES ===============
  public final TcpClientDatasource config;
  /**
   * Set only while connected; open does nothing while it is non-null.
   */
  @Nullable public Socket socket;
  @Nullable public InputStream input;
  @Nullable public OutputStream output;

  // =============== CONSTRUCTORS ===============
  public TcpClientChannel(TcpClientDatasource config) {
    this.config = config;
    socket = null;
    input = null;
    output = null;
  }

  // =============== INHERITANCE ===============
  @Override
  public final void write(byte[] data) throws IoFailureException {
    try {
      // open must have connected first; a null stream ends up wrapped as IoFailureException.
      output.write(data);
      // Flushes on every write, so no bytes stay in a stream buffer.
      output.flush();
    }
    catch(IOException e) {
      throw IoFailureException.fromIOException(e);
    }
    catch(Exception e) {
      throw new IoFailureException(e);
    }
  }

  @Override
  public final int read(byte[] data) throws IoFailureException {
    try {
        // Blocks until data arrives; returns -1 once the peer closes its side, and 0 if data is
        // empty.
        return input.read(data);
    }
    catch(IOException e) {
      throw IoFailureException.fromIOException(e);
    }
    catch(Exception e) {
      throw new IoFailureException(e);
    }
  }

  @Override
  public final void close() throws IoFailureException {
    if(socket != null) {
      Throwable t = null;
      try {
        // Shutting down both directions first lets the peer see end of stream before the socket is
        // released.
        socket.shutdownInput();
        socket.shutdownOutput();
      }
      catch(Throwable r) {
        t = r;
      }
      try {
        input.close();
        output.close();
      } catch(Throwable r) {
        t = r;
      }
      try {
        socket.close();
      }
      catch(Throwable r) {
        // An earlier shutdown or stream failure is logged only when socket.close also fails;
        // otherwise the latest failure is the one thrown.
        if(t != null)
          LOG.logThrowable("TCPClient.close()", t);
        t = r;
      }
      // Fields are cleared even after failures, so the next open starts a new socket.
      socket = null;
      input = null;
      output = null;
      if(t != null)
        throw new IoFailureException(t);
    }
  }

  @Override
  public final void open(int timeoutMillis) throws IoFailureException {
    if(socket == null) {
      IoFailureException exc = null;
      try {
        socket = new Socket();
        // A timeoutMillis of 0 waits without limit; an unresolvable host fails here in connect
        // with an IOException.
        socket.connect(new InetSocketAddress(config.address, config.port), timeoutMillis);
        input = socket.getInputStream();
        output = socket.getOutputStream();
      }
      catch(IOException e) {
        exc = IoFailureException.fromIOException(e);
      }
      catch(Throwable r) {
        exc = new IoFailureException(r);
      }
      if(exc != null) {
        if(socket != null) {
          try {
            // A partly made socket is closed, and any failure in doing so is attached to exc as a
            // suppressed exception.
            socket.close();
          }
          catch(IOException e) {
            exc.addSuppressed(e);
          }
        }
        socket = null;
        input = null;
        output = null;
        throw exc;
      }
    }
  }

  @Override
  public final DatasourceType getType() {
    return TYPE;
  }
}
