package stdio;

import transport.TransportInfo;
import datasource.DatasourceType;
import device.Device;
import device.DeviceSettings;
import device.DeviceState;
import device2.ConnectionException;
import device2.DeviceException;
import device2.NotConnectedException;
import device2.NotStartedException;
import device2.DeviceError;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import libraries.DelegatingHandler;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.signal.SignalState;
import threading.RestartRunnable;

/**
 * Keeps device status in the state object, guarded by its own monitor, and the connection under
 * lock; methods that need both take state first and release it before taking lock.
 */
final public class StdIODevice  
{
    public static final Logger LOG = LoggerProvider.getLogger("StdIODevice");
    
    public final StdIOState state;
    public Device connection = null;

    public final Object lock = new Object();
    public final ExecutorService executor;
    public final DelegatingHandler startSignal;
    public final DelegatingHandler clientSignal;
    public final DelegatingHandler stopSignal;
    public final StdIOThread2 listener;

    
    
    public StdIODevice(final StdIOThread2 listener)
    {
        this.state = new StdIOState();
        this.listener = listener;
        
        startSignal = new DelegatingHandler(28);
        clientSignal = new DelegatingHandler(28);
        stopSignal = new DelegatingHandler(28); 

        // A single thread runs restart tasks one at a time, in the order they were submitted.
        executor = Executors.newSingleThreadExecutor(); 
    }
    
    
    final public boolean isStarted()
    {
        synchronized (state)
        {
            return state.isStartedAndReady();
        }
    }
    
    
    final public boolean isRunning()
    {
        synchronized (state)
        {
            return state.status.isRunning();                    
        }        
    }
    
    final public boolean isServer()
    {
        synchronized (state)
        {
            DatasourceType link = state.link;
            return link != null && link.isServer();
        }
    }
    
    
    final public boolean hasClients()
    {
        synchronized (state)
        {
            return state.clients.isEmpty() == false;
        }
    }

    
    /**
     * Records the link type before replacing the connection, so isServer reflects the new
     * settings even while the device is starting. The old connection is disposed before the new
     * one is created, so at most one Device is held.
     */
    final public void open(final DeviceSettings settings) throws ConnectionException, NotConnectedException, InterruptedException
    {
        synchronized (state)
        {
            state.link = settings.deviceType;
        }
        
        synchronized (lock)
        {
            if (connection != null)
            {
                connection.dispose();
            }
            
            connection = new Device(settings, this);
            connection.start();
        }
    }


    // Fetches the next packet, skipping "Ping" packets while more packets are queued
    public static byte[] discardPings(final StdIODevice device) throws NotStartedException, InterruptedException
    {
        // A 4-byte "Ping" packet is skipped only while more packets are queued. A null fetch ends
        // the loop. For example, a queue of [Ping, Ping, X] returns X, while a lone [Ping] returns
        // null rather than the ping.
        synchronized (device.lock)
        {
            if (device.connection != null)
            {
                byte[] data = null;
                boolean discarding, morePackets;

                do
                {
                    data = device.connection.fetchData();
                    
                    discarding = (data != null) 
                                 && (data.length == 4) 
                                 && "Ping".equals(new String(data, StandardCharsets.UTF_8));
                    
                    morePackets = device.connection.getPacketCount() > 0;
                }
                while (discarding == true && morePackets == true);
                
                return (discarding == true) ? null : data;
            }
                
            return null;
        }
    }
    
    
    
    final public boolean startAndWait(final DeviceSettings settings) throws InterruptedException  
    {
        boolean result = true;
        
        try
        {
            // Reset before open so an earlier signal cannot satisfy this wait, and a signal raised
            // during start is kept.
            startSignal.reset();
            open(settings);
                
            // Waits up to 10000 ms, which is 10 seconds.
            if (startSignal.await(10000L) == true)
            {
                LOG.debug("StdIODevice.startWait(): OK");
            }
            else
            {
                result = false;
                boolean canceled;
                synchronized (startSignal)
                {
                    // onFailure and onDeviceError cancel the signal after they have already
                    // recorded an error, so only a timeout records one here.
                    canceled = (SignalState) startSignal.delegate == SignalState.CANCELED;
                }
                    
                if (canceled == true)
                {
                    LOG.debug("StdIODevice.startWait(): canceled");
                    result = false;
                }
                else
                {
                    LOG.debug("StdIODevice.startWait(): timeout");
                    updateState(DeviceState.ERROR, StdIOError.OPEN_FAILED, ErrorDetail.ERR_TIMEOUT);
                }
            }
        }
        catch(NotConnectedException e) 
        {
            // The result stays true on this path.
            LOG.notice("StdIODevice.startWait(): WARNING=device not stopped");
        }
        catch (DeviceException e) 
        { 
            LOG.warn("StdIODevice.startWait(): ERR=%s", e.getMessage());
            result = false;
            updateState(DeviceState.ERROR, StdIOError.OPEN_FAILED, ErrorDetail.fromCode(e.code)); 
        }

        return result;
    }
    

    /**
     * status is always stored. previousStatus, error and message change, and the listener is told,
     * only when something differs.
     */
    final public void updateState(final DeviceState status, final StdIOError error, final ErrorDetail message)
    {
        synchronized (this.state)
        {
            StdIOState state = this.state;
            state.status = status;
            
            // With the same status and error, a NONE message counts as no change, so it never
            // clears a stored message.
            boolean skipState = (state.previousStatus == status) 
                                && (state.error == error) 
                                && (state.errorMessage == message || message == ErrorDetail.NONE);
                    
            if (skipState == false)
            {
                state.previousStatus = status;
                state.error = error;
                state.errorMessage = message;
            }
            
            if (skipState == false)
            {
                if (listener != null)
                    listener.onDeviceInfoChanged(state);                
            }
        }
    }

    
    final public void onClientConnected(final int event, final String client)
    {
        synchronized (state)
        {
            state.clients.add(client);
            
            if (listener != null)
                listener.onDeviceInfoChanged(state);
        }

        // Signals after the state monitor is released.
        clientSignal.signal();
    }
    
    final public void onClientDisconnected(final int event, final String client)
    {
        synchronized (state)
        {
            state.clients.remove(client);
            if (listener != null)
                listener.onDeviceInfoChanged(state);
        }
    }


    final public void onFailure(final int event, final DeviceError result)
    {
        StdIOError error = StdIOError.fromDataError(result);
   
        // updateState takes the same monitor again, which is allowed because Java monitors are
        // reentrant.
        synchronized (state)
        {
            ErrorDetail message = ErrorDetail.fromFeedback(result, state.link);

            updateState(DeviceState.ERROR, error, message);
        }

        // Cancelled after the error is recorded, so a woken startAndWait sees it.
        startSignal.cancel();
    }


    final public void onDataReceived(final int event, final int byteCount)
    {
        RestartRunnable task = new RestartRunnable(6, this);
        
        synchronized(executor)
        {
            // The check prevents submit from throwing RejectedExecutionException on a shut-down
            // executor.
            if (executor.isShutdown() == false)
            {
                executor.submit(task);
            }
        }    
    }
    
    
    final public void onError(final int event, final DeviceError result)
    {
        StdIOError error = StdIOError.fromDataError(result);
    
        synchronized (this.state)
        {
            ErrorDetail message = ErrorDetail.fromFeedback(result, state.link);
            updateState(DeviceState.ERROR, error, message);
        }
    }

    
    final public void onDeviceError(final int event, final DeviceError result)
    {
        StdIOError error = StdIOError.fromDataError(result);
           
        synchronized (this.state)
        {
            ErrorDetail message = ErrorDetail.fromFeedback(result, this.state.link);
            updateState(DeviceState.ERROR, error, message);
        }
        
        // an adapter state is encoded in the low byte when the category bits are 512
        int code = result.code;
        // For example, code 0x205 gives 0x205 & 0xf00 = 0x200 = 512, so the index is 5. The low
        // byte must be a valid AdapterState ordinal, otherwise the array index throws.
        TransportInfo adapterState = (code & 0xf00) == 512 ? TransportInfo.values()[code & 0xff] : null;
        if (adapterState != null)
        {
            startSignal.cancel();
            clientSignal.cancel();
        }
    }    
}
