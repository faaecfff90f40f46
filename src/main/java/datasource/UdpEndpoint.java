/*
 * Tracks the one remote peer of a UDP server, learned from whichever address sent the latest
 * datagram. Writes go back to that peer, and flush or close only forget it.
 */
package datasource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

// ********************
// UdpEndpoint
// ********************

/**
 * A channel implementation for reading and writing from a udp client.
 */

public final class UdpEndpoint implements Channel
{
	public InetAddress address;
	public int port;

	public final UdpServer server;

	public UdpEndpoint(UdpServer server)
	{
		this.server = server;
		flush();
	}

	/*
	 * No accept, because the client is determined when reading.
	 */
	@Override
	public void accept(Object service) {
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		DatagramPacket gram = new DatagramPacket(buffer, buffer.length);
		server.socket.receive(gram);

		// A datagram from a new address or port replaces the peer, reporting the old one
		// disconnected first if there was one.
		if (address == null || !address.equals(gram.getAddress()) || port != gram.getPort())
		{
			if (address != null)
			{
				server.clientDisconnected(getAddress());
			}
			address = gram.getAddress();
			port = gram.getPort();
			server.clientConnected(getAddress());
		}

		// The length received, which is at most buffer.length because a longer datagram is cut to
		// fit.
		return gram.getLength();
	}

	@Override
	public void write(byte[] buffer) throws IOException
	{
		DatagramPacket gram = new DatagramPacket(buffer, buffer.length, address, port);
		server.socket.send(gram);
	}

	@Override
	public void flush()
	{
		address = null;
		port = 0;
	}

	@Override
	public void close()
	{
		flush();
	}

	@Override
	public String getAddress()
	{
		return address != null ? address.toString() + ":" + port : null;
	}

	@Override
	public boolean isOpen()
	{
		return address != null;
	}
}
