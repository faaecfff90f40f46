package datasource;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import java.net.InetSocketAddress;

public final class ChannelAdapter implements Channel {
	public final WebSocketServerConnection connection;

	public ChannelAdapter(WebSocketServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void write(byte[] buffer) {
		WebSocket channel = connection.worker.channel;
		if (channel == null) {
			throw new WebsocketNotConnectedException();
		}
		channel.send(buffer);
	}

	@Override
	public final void accept(Object socket) {
	}

	@Override
	public final int read(byte[] buffer) throws InterruptedException {
		String read = connection.worker.queue.take();
		int result;
		if (read.equals("\u0004")) {
			result = -1;
		} else {
			byte[] bytes = read.getBytes();
			result = bytes.length;
			if (result > buffer.length) {
				throw new IndexOutOfBoundsException("Read buffer too small.");
			}
			System.arraycopy(bytes, 0, buffer, 0, result);
		}
		return result;
	}

	@Override
	public final void flush() {
	}

	@Override
	public final void close() {
		SocketEndpoint worker = connection.worker;
		WebSocket channel = worker.channel;
		if (channel != null) {
			channel.close(CloseFrame.GOING_AWAY);
			worker.channel = null;
		}
	}

	@Override
	public final String getAddress() {
		SocketEndpoint worker = connection.worker;
		if (worker != null) {
			InetSocketAddress localAddress = worker.localAddress;
			if (localAddress != null)
				return localAddress.toString();
		}
		return null;
	}

	@Override
	public final boolean isOpen() {
		boolean isOpen = false;
		try {
			if (connection.worker.channel != null) {
				isOpen = true;
			}
		} catch (Exception exc) {
		}
		return isOpen;
	}
}
