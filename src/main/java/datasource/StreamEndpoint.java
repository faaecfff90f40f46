package datasource;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.common.TaggedHolder;
import bluetooth.BluetoothException;
import sockets.ServerSocketWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

// ********************
// StreamEndpoint
// ********************

/**
 * A channel implementation for reading and writing from a stream producing server (bluetooth or tcp).
 */

public final class StreamEndpoint implements Channel
{
	public InputStream inputStream;
	public OutputStream outputStream;

	/**
	 * Holds a TaggedHolder for bluetooth or a Socket for TCP. Null means no client, which isOpen
	 * and getAddress rely on.
	 */
	public Object connection;
	// 0 for the bluetooth version, otherwise the tcp version
	public final int connectionType;

	public StreamEndpoint(int connectionType)
	{
		this.connectionType = connectionType;
	}

	@Override
	public void write(byte[] buffer) throws IOException
	{
		// write the given data
		switch (connectionType)
		{
			case 0 :
				// bluetooth version
				outputStream.write(buffer);
				// Each write is flushed so data is sent at once rather than held in a stream
				// buffer.
				outputStream.flush();
				break;
			default :
				// TCP version
				outputStream.write(buffer);
				outputStream.flush();
				break;
		}
	}

	@Override
	public void accept(Object service) throws BluetoothException, IOException
	{
		switch (connectionType)
		{
			case 0 :
			{
				// accept on bluetooth server socket and wrap the accepted client
				ServerSocketWrapper holder = (ServerSocketWrapper) service;
				TaggedHolder accepted;
				try
				{
					// This blocks until a client connects. The socket is wrapped as a tag-21
					// holder with the remote device in secondary, the layout getAddress reads.
					BluetoothSocket socket = holder.serverSocket.accept();
					accepted = null;
					if (socket != null)
					{
						BluetoothDevice remoteDevice = socket.getRemoteDevice();
						accepted = new TaggedHolder(21);
						accepted.tertiary = null;
						accepted.secondary = remoteDevice;
						accepted.primary = socket;
					}
				}
				catch (Exception e)
				{
					throw new BluetoothException("Error while accepting bluetooth client", e);
				}
				// A null accept leaves connection null, so the endpoint stays not open.
				connection = accepted;
				if (accepted != null)
				{
					inputStream = accepted.getInputStream();
					outputStream = accepted.getOutputStream();
					// connection has been made
				}
				break;
			}
			default :
				// accept on TCP server socket
				if ((connection = ((ServerSocket) service).accept()) != null)
				{
					inputStream = ((Socket) connection).getInputStream();
					outputStream = ((Socket) connection).getOutputStream();
					// connection has been made
				}
				// no accepted socket
				break;
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		// read into given buffer
		int bytesRead;
		switch (connectionType)
		{
			case 0 :
				// bluetooth version
				bytesRead = inputStream.read(buffer);
				break;
			default :
				// TCP version
				bytesRead = inputStream.read(buffer);
				break;
		}

		return bytesRead;
	}

	/**
	 * Only drops references and closes nothing. Callers that need the handles closed must call
	 * close instead.
	 */
	@Override
	public void flush()
	{
		// (clear all channel state, without closing any handles involved)
		switch (connectionType)
		{
			case 0 :
				// bluetooth connection
				connection = null;
				inputStream = null;
				outputStream = null;
				break;
			default :
				// tcp connection
				connection = null;
				inputStream = null;
				outputStream = null;
				break;
		}
	}

	@Override
	public void close()
	{
		switch (connectionType)
		{
			case 0 :
			{
				// Stream close errors are only logged. Only the error from closing the connection
				// itself is rethrown, after flush has cleared the state.
				Exception error = null;
				if (connection != null)
				{
					// try to close all open handles in sequence, saving any exception
					try
					{
						inputStream.close();
					}
					catch (Throwable exception)
					{
						// exception while closing socket stream
						BaseDatasource.LOG.logThrowable("BluetoothServer$socketIn.close() failed", exception, new Object[0]);
					}
					try
					{
						outputStream.close();
					}
					catch (Throwable exception)
					{
						// exception while closing socket stream
						BaseDatasource.LOG.logThrowable("BluetoothServer$socketOut.close() failed", exception, new Object[0]);
					}
					try
					{
						((TaggedHolder) connection).close();
					}
					catch (Exception exception)
					{
						error = exception;
					}

					// clean up
					flush();
				}
				if (error != null)
				{
					// The checked exception is rethrown unwrapped, since close does not declare
					// it.
					throw sneakyThrow(error);
				}
				break;
			}
			default :
			{
				Exception error = null;
				if (connection != null)
				{
					// try to close all open handles in sequence, saving any exception
					try
					{
						inputStream.close();
					}
					catch (Throwable exception)
					{
						// exception while closing socket stream
						BaseDatasource.LOG.logThrowable("TCPServer$socketIn.close() failed", exception, new Object[0]);
					}
					try
					{
						outputStream.close();
					}
					catch (Throwable exception)
					{
						// exception while closing socket stream
						BaseDatasource.LOG.logThrowable("TCPServer$socketOut.close() failed", exception, new Object[0]);
					}
					try
					{
						((Socket) connection).close();
					}
					catch (Exception exception)
					{
						error = exception;
					}

					// clean up
					flush();
				}
				if (error != null)
				{
					throw sneakyThrow(error);
				}
				break;
			}
		}
	}

	@Override
	public String getAddress()
	{
		// Bluetooth reads as "name [address]". TCP reads as the InetAddress text followed by
		// ":port".
		switch (connectionType)
		{
			case 0 :
				// bluetooth version
				return (connection != null)
						? ((BluetoothDevice) ((TaggedHolder) connection).secondary).getName() + " ["
								+ ((BluetoothDevice) ((TaggedHolder) connection).secondary).getAddress() + "]"
						: null;
			default :
				// TCP version
				return (connection != null)
						? ((Socket) connection).getInetAddress()
								.toString() + ":" + ((Socket) connection).getPort()
						: null;
		}
	}

	@Override
	public boolean isOpen()
	{
		switch (connectionType)
		{
			case 0 :
				// bluetooth version
				return connection != null;
			default :
				// TCP version
				return connection != null;
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
