package datasource;

import java.nio.channels.NotYetConnectedException;

import device.Device;
import device2.FailureCode;
import device2.IoFailureException;
import device2.StateException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;

public final class WebSocketClient extends ClientChannel
{
    public static final DatasourceType TYPE = DatasourceType.WEBSOCKET_CLIENT;

    public SslConnectionConfig config;

    public DataColumn webSocket;

    @Override
    public final DatasourceType getType()
    {
        return TYPE;
    }

    public WebSocketClient(Device handler)
    {
        super(handler);
    }

    @Override
    public final void open(int msecs)
    {
        try
        {
            try
            {
                if (webSocket == null)
                {
                    // set up endpoint and connect

                    boolean result = (webSocket = new DataColumn(config, this)).connectBlocking();
                    if (!result)
                    {
                        throw new IoFailureException(FailureCode.FAILED);
                    }
                    return;
                }
            }
            catch (InterruptedException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw new IoFailureException(ex);
            }
        }
        catch (Throwable failure)
        {
            webSocket = null;
            throw sneakyThrow(failure);
        }
    }

    @Override
    public final void write(byte[] buf) throws IoFailureException
    {
        try
        {
            webSocket.socket.send(buf);
        }
        catch (WebsocketNotConnectedException ex)
        {
            throw new StateException(ex);
        }
        catch (NotYetConnectedException ex)
        {
            throw new StateException(ex);
        }
        catch (Exception ex)
        {
            throw new IoFailureException(ex);
        }
    }

    @Override
    public final int read(byte[] buf) throws IoFailureException
    {
        int read = -1;

        try
        {
            // take the next received message
            String data = webSocket.messages.take();
            // check for end of stream marker

            if (data.equals("\u0004"))
            {
                read = -1;
            }
            else
            {
                byte[] bytes = data.getBytes();

                // check buffer capacity
                if (bytes.length > buf.length)
                {
                    throw new IndexOutOfBoundsException("Read buffer too small.");
                }

                read = bytes.length;
                System.arraycopy(bytes, 0, buf, 0, bytes.length);
            }
        }
        catch (InterruptedException e)
        {
            throw sneakyThrow(e);
        }
        catch (IndexOutOfBoundsException ex)
        {
            // report buffer error
            throw new IoFailureException(FailureCode.BUFFER_ERROR);
        }
        catch (Exception ex)
        {
            throw new IoFailureException(ex);
        }
        return read;
    }

    @Override
    public final void close()
    {
        if (webSocket == null)
        {
            return;
        }
        if (webSocket.handshake != null)
        {
            // (disconnect from server)

            (webSocket.socket).close(CloseFrame.NORMAL);
        }
        webSocket = null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
