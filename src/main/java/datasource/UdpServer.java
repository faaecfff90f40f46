/*
 * Serves one UDP peer at a time through a single pooled endpoint that shares this object's socket.
 * open binds a datagram socket to the configured port, read lets the endpoint receive and track
 * the sender, write replies to that sender, and close forgets the peer and releases the socket. A
 * null socket marks the closed state, which open and close check so that repeated calls do
 * nothing.
 */
package datasource;

import java.io.IOException;
import java.net.DatagramSocket;

import device.Device;
import device2.IoFailureException;
import device2.StateException;

public final class UdpServer extends ServerChannel
{
    public static final DatasourceType TYPE = DatasourceType.UDP_SERVER;

    public final UdpServerSettings settings;

    public DatagramSocket socket;

    @Override
    public final DatasourceType getType()
    {
        return TYPE;
    }

    public UdpServer(UdpServerSettings settings, Device device)
    {
        super(device);
        this.settings = settings;
        socket = null;
        pool.add(new UdpEndpoint(this));
    }

    @Override
    public final void open(int msecs) throws IoFailureException
    {
        if (socket != null)
        {
            return;
        }
        // Errors are collected first so that socket is reset to null before anything is thrown,
        // leaving the server closed and reopenable.
        IoFailureException error = null;
        try
        {
            (pool.get()).flush();
            socket = new DatagramSocket(settings.port);
        }
        catch (IOException ioException)
        {
            error = IoFailureException.fromIOException(ioException);
        }
        catch (Throwable throwable)
        {
            error = new IoFailureException(throwable);
        }
        if (error != null)
        {
            socket = null;
            throw error;
        }
        return;
    }

    @Override
    public final void write(byte[] buf) throws IoFailureException
    {
        if (socket == null)
        {
            throw new StateException(1);
        }
        // A bound socket alone is not enough; isActive must also hold before the endpoint may
        // send.
        if (!isActive())
        {
            throw new StateException(0);
        }
        try
        {
            (pool.get()).write(buf);
        }
        catch (IOException ex)
        {
            throw IoFailureException.fromIOException(ex);
        }
        catch (Exception ex)
        {
            throw new IoFailureException(ex);
        }
        return;
    }

    @Override
    public final int read(byte[] buf) throws IoFailureException
    {
        int result = -1;
        try
        {
            result = (pool.get()).read(buf);
        }
        catch (InterruptedException e)
        {
            // An interrupt is rethrown unwrapped, so callers still see InterruptedException rather
            // than an IoFailureException.
            throw sneakyThrow(e);
        }
        catch (IOException ex)
        {
            throw IoFailureException.fromIOException(ex);
        }
        catch (Exception ex)
        {
            throw new IoFailureException(ex);
        }
        return result;
    }

    @Override
    public final void close() throws IoFailureException
    {
        if (socket != null)
        {
            Throwable err = null;
            // Endpoint close errors are dropped so that the socket is still closed.
            try
            {
                (pool.get()).close();
            }
            catch (Exception e)
            {
            }
            try
            {
                socket.close();
            }
            catch (Throwable e)
            {
                err = e;
            }
            // Cleared before throwing, so after a failed close the next open binds a fresh socket.
            socket = null;
            if (err != null)
            {
                throw new IoFailureException(err);
            }
        }
        return;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
