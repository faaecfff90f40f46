/*
 * Sends and receives datagrams through a DatagramSocket connected to the address and port in its
 * TcpClientSettings. open creates and connects the socket, and write sends each byte array as one
 * datagram. read takes one datagram per call. close releases the socket so that open can create a
 * new one.
 */
package datasource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import device2.IoFailureException;

public final class UdpClientChannel extends ClientChannel {
  // =============== TYPE ===============
  public static final DatasourceType TYPE = DatasourceType.UDP_CLIENT;

  // =============== VARIABLES ===============
  public final TcpClientSettings config;
  public DatagramSocket socket;

  // =============== CONSTRUCTORS ===============
  public UdpClientChannel(TcpClientSettings config) {
    this.config = config;
    socket = null;
  }

  // =============== INHERITANCE ===============
  @Override
  public final void write(byte[] data) throws IoFailureException {
    try {
      // The packet carries no address, so it goes to the connected destination.
      DatagramPacket packet = new DatagramPacket(data, data.length);
      socket.send(packet);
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
      DatagramPacket packet = new DatagramPacket(data, data.length);
      // Blocks until a datagram arrives; one longer than data is cut to data.length and the rest
      // is discarded.
      socket.receive(packet);
      // Returns the datagram's size, so 0 for an empty datagram and never -1.
      return packet.getLength();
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
        socket.close();
      }
      catch(Throwable r) {
        t = r;
      }
      // Cleared even after a failed close, so the next open makes a fresh socket.
      socket = null;
      if(t != null)
        throw new IoFailureException(t);
    }
  }

  @Override
  public final void open(int millis) throws IoFailureException {
    if(socket == null) {
      IoFailureException exc = null;
      try {
        socket = new DatagramSocket();
        // Connecting a datagram socket only fixes the peer and exchanges no packet, so open
        // succeeds even if nothing is listening there.
        socket.connect(new InetSocketAddress(config.address, config.port));
      }
      catch(IOException e) {
        exc = IoFailureException.fromIOException(e);
      }
      catch(Throwable r) {
        exc = new IoFailureException(r);
      }
      if(exc != null) {
        if(socket != null)
          socket.close();
        socket = null;
        throw exc;
      }
    }
  }

  @Override
  public final DatasourceType getType() {
    return TYPE;
  }
}
