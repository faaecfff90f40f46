/*
 * Exposes a WebSocket server as a raw channel for a device. open creates and starts a
 * SocketEndpoint, close stops and drops it, and reads and writes go through the ChannelAdapter
 * added to the pool at construction. The worker field is the shared state: null means closed, and
 * open does nothing while a worker exists. Library and I/O exceptions are mapped to StateException
 * or IoFailureException. sneakyThrow lets checked exceptions escape methods that do not declare
 * them.
 */
package datasource;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import device.Device;
import device2.FailureCode;
import device2.IoFailureException;
import device2.StateException;
import java.nio.channels.NotYetConnectedException;

public final class WebSocketServerConnection extends ServerChannel {
	public static final DatasourceType TYPE = DatasourceType.WEBSOCKET_SERVER;
	public final SslServerDatasource server;
	public SocketEndpoint worker;

	public WebSocketServerConnection(SslServerDatasource server, Device device) {
		super(device);
		this.server = server;
		worker = null;
		pool.add(new ChannelAdapter(this));
	}

	@Override
	public final void write(byte[] buffer) throws IoFailureException {
		// A null worker means open never ran or close already ran, and this is checked before
		// isActive.
		if (worker == null) {
			throw new StateException(1);
		}
		if (!isActive()) {
			throw new StateException(0);
		}
		try {
			pool.get().write(buffer);
		} catch (WebsocketNotConnectedException exc) {
			throw new StateException(exc);
		} catch (NotYetConnectedException exc) {
			throw new StateException(exc);
		} catch (IllegalArgumentException exc) {
			throw new IoFailureException(exc);
		} catch (Exception exc) {
			throw new IoFailureException(exc);
		}
	}

	@Override
	public final int read(byte[] buffer) {
		try {
			try {
				// Blocks until the worker queues a message. An interruption passes through
				// unchanged, and a message longer than the buffer becomes BUFFER_ERROR.
				return pool.get().read(buffer);
			} catch (InterruptedException exc) {
				throw exc;
			} catch (IndexOutOfBoundsException exc) {
				throw new IoFailureException(FailureCode.BUFFER_ERROR);
			} catch (Exception exc) {
				throw new IoFailureException(exc);
			}
		} catch (Throwable exc) {
			throw sneakyThrow(exc);
		}
	}

	@Override
	public final void close() throws IoFailureException {
		try {
			SocketEndpoint worker = this.worker;
			if (worker != null) {
				worker.stop();
				this.worker = null;
			}
		} catch (Exception exc) {
			throw new IoFailureException(exc);
		}
	}

	@Override
	public final void open(int millis) {
		try {
			if (worker == null) {
				IoFailureException failure;
				try {
					SocketEndpoint worker;
					this.worker = worker = new SocketEndpoint(server, this);
					// Runs the server on a thread of its own; a second start throws.
					worker.start();
					failure = null;
				} catch (Exception exc) {
					failure = new IoFailureException(exc);
				}
				// Clearing the field lets a later open retry with a new endpoint instead of
				// skipping because a worker is set.
				if (failure != null) {
					this.worker = null;
					throw failure;
				}
			}
		} catch (Throwable exc) {
			throw sneakyThrow(exc);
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
}
