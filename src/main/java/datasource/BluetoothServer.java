package datasource;

import bluetooth.BluetoothException;
import bluetooth.BluetoothAdapterApi;
import platform.PlatformCharacteristics;
import device.Device;
import device2.FailureCode;
import device2.IoFailureException;
import device2.StateException;
import services.BluetoothProviderImpl;
import sockets.ServerSocketWrapper;
import transport.BluetoothProvider;
import transport.TransportInfo;

import java.io.IOException;

// ********************
// BluetoothServer
// ********************

/**
 * Datasource connection implementation representing a RFCOMM Server Socket.
 * Accepts one Client connection at a time.
 */

public final class BluetoothServer extends BaseDatasource
{
    public static final DatasourceType TYPE = DatasourceType.BLUETOOTH_SERVER;

    public final BluetoothServerSettings settings;
    public final BluetoothProvider bluetoothProvider;

    public ServerSocketWrapper serverHandle;

    @Override
    public final DatasourceType getType()
    {
        return TYPE;
    }

    public BluetoothServer(BluetoothServerSettings settings, Device handler)
    {
        super(handler);

        this.settings = settings;
        bluetoothProvider = PlatformCharacteristics.getInstance().serviceRegistry
                                  .getBluetoothProvider();
        serverHandle = null;

        // The pool holds one bluetooth endpoint, so only one client is served at a time. flush
        // starts it with no connection.
        StreamEndpoint endpoint = new StreamEndpoint(0);
        endpoint.flush();
        pool.add(endpoint);
    }

    @Override
    public final void open(int milliseconds) throws IoFailureException
    {
        // msecs is not used. The server is opened only once. Without a factory serverHandle stays
        // null, and the next call tries again.
        if (serverHandle == null)
        {
            try
            {
                // flush channel, in order to make sure channel state is clean
                (pool.get()).flush();
                // resolve server handle to be used

                String name = settings.serviceName;

                BluetoothAdapterApi factory = ((BluetoothProviderImpl) bluetoothProvider).factory;
                serverHandle = factory != null ? factory.createServerSocket(name) : null;
            }
            catch (Throwable ex)
            {
                throw new IoFailureException(ex);
            }
        }
    }

    @Override
    public final void write(byte[] buffer) throws IoFailureException
    {
        // ensure existing and active stream server

        if (serverHandle == null)
        {
            // Not opened gives StateException 1. No active client gives 0.
            throw new StateException(1);
        }
        // fail if no active (client) connection

        if (!isActive())
        {
            throw new StateException(0);
        }
        try
        {
            // just write data to channel stream
            // note that accept is not checked here, it is handled by the read() method
            (pool.get()).write(buffer);
        }
        catch (IOException ex)
        {
            // report as IO error
            throw new IoFailureException(FailureCode.IO_ERROR, ex);
        }
        catch (Throwable ex)
        {
            throw new IoFailureException(ex);
        }
    }

    @Override
    public final int read(byte[] buffer) throws IoFailureException
    {
        int result = -1;
        try
        {
            Channel ep = pool.get();
            // accept a client if the endpoint is not open
            if (!ep.isOpen())
            {
                // Blocks until a client connects. The connect event then carries that client's
                // address.
                ep.accept(serverHandle);
                // endpoint has been accepted
                clientConnected(ep.getAddress());
            }
            // use accepted endpoint to read the data
            result = ep.read(buffer);
            // graceful disconnection of client
            if (result < 0)
            {
                // A negative count closes the client and fires disconnected, so the next read
                // accepts a new client.
                closeConnection(true);
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt also drops the client before the exception is rethrown unchanged.
            closeConnection(true);
            throw sneakyThrow(e);
        }
        catch (IOException ioException)
        {
            // an IOException without message or with a message containing '-1' is treated as end of stream
            boolean ignore;
            String message = ioException.getMessage();
            // A null message or one containing "-1" counts as end of stream, and read returns -1.
            // Any other message is an I/O error. The client is closed in both cases.
            ignore = message == null || message.contains("-1");

            if (!ignore)
            {
                closeConnection(true);
                throw new IoFailureException(FailureCode.IO_ERROR, ioException);
            }
            // graceful disconnection of endpoint in any case
            closeConnection(true);
            // (return -1 as end of stream)
        }
        catch (Throwable other)
        {
            closeConnection(true);
            throw new IoFailureException(other);
        }
        return result;
    }

    /**
     * Closes the active connection, if any.
     *
     * @param fireDisconnectedEvent Whether to fire the DATASOURCE_DISCONNECTED event.
     * @return Any encountered exception. In case an exception is returned there may be still open handles.
     */
    public final Exception closeConnection(boolean fireDisconnectedEvent)
    {
        // Exceptions are returned rather than thrown, so closeServer can still close the server
        // socket afterwards.
        Exception result = null;
        try
        {
            final Channel ep = pool.get();
            // notify client has disconnected
            if (fireDisconnectedEvent)
            {
                // The address is read before close, because close clears the connection and
                // getAddress would then return null.
                clientDisconnected(ep.getAddress());
            }
            // pass the close on to the client endpoint
            ep.close();
        }
        catch (Exception exception)
        {
            result = exception;
        }

        return result;
    }

    /**
     * Closes any open channels and handles of the server part.
     * Throws the last exception that has occurred; an earlier one is logged.
     */

    public final void closeServer() throws IoFailureException
    {
        // ensure disconnected state
        // close client connection first

        Throwable error = closeConnection(false);

        // A server socket failure replaces an earlier client close error, which is then only
        // logged.
        if (serverHandle != null)
        {
            try
            {
                // close server socket, if any
                if ((serverHandle).serverSocket != null)
                {
                    try
                    {
                        (serverHandle).serverSocket.close();
                    }
                    catch (Exception aex)
                    {
                        // serverSocket is cleared in the finally block, so a failed close is never
                        // attempted twice.
                        throw new BluetoothException("Error while closing socket", aex);
                    }
                    finally
                    {
                        (serverHandle).serverSocket = null;
                    }
                }
            }
            catch (Throwable other)
            {
                // report error on closing client connection in any case
                if (error != null)
                {
                    LOG.logThrowable("BluetoothServer.closeServer()", error, new Object[0]);
                }
                error = other;
            }
        }
        // set server handle to nil
        serverHandle = null;

        // throw any error that occurred

        if (error != null)
        {
            // serverHandle is already null, so a later open opens a new server even after
            // this exception.
            throw new IoFailureException(error);
        }
    }

    @Override
    public final void close() throws IoFailureException
    {
        try
        {
            closeServer();
        }
        catch (Exception ex)
        {
            throw new IoFailureException(ex);
        }
    }

    @Override
    public final TransportInfo getStatus()
    {
        // Only the provider status is reported. Unlike the client, no device or pairing check
        // applies.
        return bluetoothProvider.getStatus();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
