/*
 * Connects one configured data source to four worker objects and a listener. The workers are a
 * connector, a reader, a writer and a message assembler, and the device runs a lifecycle state
 * machine guarded by stateLock. start moves STOPPED or ERROR to STARTING and launches the
 * connector; onConnected moves to STARTED, and onConnectFinished(true) starts reading. Received
 * bytes go through the assembler or straight into packetBuffer, where fetchData dequeues them,
 * while writeData queues outgoing packets with a sequence number. Errors while STARTED switch
 * clients that have reconnect enabled to RECONNECTING and everything else to ERROR, then close the
 * source; onDisconnected reconnects when the state was RECONNECTING. Locks are always taken
 * stateLock first, then listenerLock.
 */
package device;

import java.io.Serializable;
import java.util.Arrays;

import app.cf.CounterPair;
import app.logging.Logger;
import app.logging.LoggerProvider;
import transport.TransportInfo;
import app.util.AbstractDatasource;
import datasource.BaseDatasource;
import datasource.BluetoothClient;
import datasource.BluetoothClientSettings;
import datasource.BluetoothServer;
import datasource.BluetoothServerSettings;
import datasource.DatasourceType;
import datasource.HttpConnection;
import datasource.HttpDatasource;
import datasource.SslConnectionConfig;
import datasource.SslServerDatasource;
import datasource.TcpClientChannel;
import datasource.TcpClientDatasource;
import datasource.TcpServerChannel;
import datasource.TcpServerDatasource;
import datasource.UdpClientChannel;
import datasource.TcpClientSettings;
import datasource.UdpServer;
import datasource.UdpServerSettings;
import datasource.WebSocketClient;
import datasource.WebSocketServerConnection;
import device2.ConnectionException;
import device2.DatasourceOp;
import device2.DeviceError;
import device2.IoFailureException;
import device2.NotConnectedException;
import device2.NotStartedException;
import device2.ResultCode;
import device2.ServiceException;
import device2.StatusCode;
import stdio.ErrorDetail;
import stdio.StdIODevice;
import stdio.StdIOError;

/**
 * Device that holds the state, drives the data source and its worker threads
 * and reports to the listener.
 *
 */
public final class Device {

    public static final Logger log = LoggerProvider.getLogger("Device");

    /**
     * Guards state, the four worker references, the buffer reads in fetchData and getPacketCount,
     * and writeSequence; nested synchronized blocks on it are fine because Java monitors are
     * reentrant.
     */
    public final Object stateLock = new Object();
    /**
     * Guards listener; each callback tests listener for null inside this lock, so once dispose
     * clears it no further events are delivered.
     */
    public final Object listenerLock = new Object();

    /**
     * Identifies this device in every listener callback; the constructor sets it to 1.
     */
    public final int deviceId;
    public final DeviceSettings settings;
    public final BaseDatasource dataSource;
    /**
     * Read and written under stateLock; changes made through setState also notify the listener,
     * while direct assignment does not.
     */
    public DeviceState state;
    /**
     * The four worker references below become null after releaseThreads, which is why
     * triggerReading, startConnectThread and writeData test them before use.
     */
    public Connection connectThread;
    public DataReader readThread;
    public DataWriter writeThread;
    public Session messageThread;
    /**
     * Holds received packets until fetchData takes them; its policy and capacity decide whether a
     * new packet is stored, replaces an old one or is discarded.
     */
    public final CounterPair packetBuffer;
    /**
     * Incremented before each enqueue, so the first write carries 2, not 1.
     */
    public int writeSequence;

    public StdIODevice listener;


    /**
     * settings and settings.dataSource must be non-null (IllegalArgumentException or
     * NullPointerException otherwise); listener may be null, since every callback checks it.
     */
    public Device(DeviceSettings settings, StdIODevice listener) {

        // Check all settings!
        log.info("create device");

        if (settings == null) {
            // Not allowed!
            throw new IllegalArgumentException("No settings!");
        }

        deviceId = 1;
        this.settings = settings;

        AbstractDatasource dsr = settings.dataSource;
        if (dsr != null) {
            BaseDatasource dsl;
            DatasourceType type = dsr.getType();
            // The settings object must be of the class that matches its reported type, otherwise
            // the cast throws ClassCastException; server variants and the WebSocket client also
            // get this device so they can call back into it.
            switch (type) {
            case BLUETOOTH_CLIENT:
                dsl = new BluetoothClient((BluetoothClientSettings) dsr);
                break;
            case BLUETOOTH_SERVER:
                dsl = new BluetoothServer((BluetoothServerSettings) dsr, this);
                break;
            case HTTP_CLIENT:
                dsl = new HttpConnection((HttpDatasource) dsr);
                break;
            case TCP_CLIENT:
                dsl = new TcpClientChannel((TcpClientDatasource) dsr);
                break;
            case TCP_SERVER:
                dsl = new TcpServerChannel((TcpServerDatasource) dsr, this);
                break;
            case UDP_CLIENT:
                dsl = new UdpClientChannel((TcpClientSettings) dsr);
                break;
            case UDP_SERVER:
                dsl = new UdpServer((UdpServerSettings) dsr, this);
                break;
            case WEBSOCKET_CLIENT:
                // The WebSocket client takes its config through a field after construction, and
                // its webSocket starts out null.
                WebSocketClient wsClient = new WebSocketClient(this);
                wsClient.config = (SslConnectionConfig) dsr;
                wsClient.webSocket = null;
                dsl = wsClient;
                break;
            case WEBSOCKET_SERVER:
                dsl = new WebSocketServerConnection((SslServerDatasource) dsr, this);
                break;
            default:
                throw new EnumConstantNotPresentException(DatasourceType.class, "Unknown data source type!");
            }
            dataSource = dsl;
        } else {
            throw new NullPointerException("No data source settings!");
        }

        // STOPPED is the state start accepts; the workers are built after dataSource because each
        // needs it.
        state = DeviceState.STOPPED;
        connectThread = new Connection(this, dataSource, settings.connectTimeout, settings.deviceName);
        readThread = new DataReader(this, dataSource, settings.deviceName);
        writeThread = new DataWriter(this, dataSource, settings.deviceName);
        messageThread = new Session(this, settings, settings.deviceName);
        packetBuffer = new CounterPair(settings.readBufferPolicy, settings.readBufferCapacity);
        writeSequence = 1;
        this.listener = listener;
    }

    /**
     * Clear all members to disable the execution of following calls.
     */
    public void dispose() {
        // The listener is cleared first, so stopping workers and disconnecting the source send
        // nothing to it. Afterwards the worker fields are null, so startConnectThread only logs a
        // skip and writeData throws NotStartedException.
        log.info("dispose device name: " + settings.deviceName);

        synchronized (listenerLock) {
            listener = null;
        }

        releaseThreads();

        dataSource.disconnect();

        packetBuffer.clear();
    }

    public void releaseThreads() {
        Connection cThread;
        DataReader rdThread;
        DataWriter writeThread;
        Session aThread;

        // Each worker is stopped and its field nulled under stateLock; the local copies are then
        // used to clear the worker listeners after the lock is released.
        synchronized (stateLock) {
            cThread = connectThread;
            if (cThread != null) {
                cThread.stopConnect();
                connectThread = null;
            } else {
                cThread = null;
            }
            rdThread = readThread;
            if (rdThread != null) {
                rdThread.stopReading();
                readThread = null;
            } else {
                rdThread = null;
            }
            writeThread = this.writeThread;
            if (writeThread != null) {
                writeThread.stopWriting();
                this.writeThread = null;
            } else {
                writeThread = null;
            }
            aThread = messageThread;
            if (aThread != null) {
                aThread.stopAssembly();
                messageThread = null;
            } else {
                aThread = null;
            }
        }
        if (cThread != null) {
            cThread.clearListener();
        }
        if (rdThread != null) {
            rdThread.clearListener();
        }
        if (writeThread != null) {
            writeThread.clearListener();
        }
        if (aThread != null) {
            aThread.clearListener();
        }
    }

    /**
     * Get next data package from device, returns null if nothing is
     * received.
     *
     * @return Data received from peer.
     * @throws InterruptedException Thread was interrupted.
     * @throws NotStartedException Device is not ready to receive data.
     */
    public byte[] fetchData()
            throws InterruptedException, NotStartedException {
        // Thread.interrupted clears the flag, so the exception is the only record of the
        // interrupt. The same holds in onDataRead, onDataReceived, start and writeData.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // Does not wait: when the buffer is empty the method returns null rather than blocking.
        byte[] dataPacket = null;
        synchronized (stateLock) {
            // The state must count as running, otherwise the caller gets NotStartedException even
            // if packets are still buffered.
            DeviceState s = getState();
            if (!s.isRunning()) {
                log.info("fetch next data packet not possible - state=="+getState());
                throw new NotStartedException();
            }
            if (!packetBuffer.items.isEmpty()) {
                dataPacket = (byte[]) packetBuffer.dequeue();
            }
            if (dataPacket != null) {
                log.info("fetch " + dataPacket.length + " bytes");
            } else {
                log.info("fetch 0 bytes");
            }
        }
        return dataPacket;
    }

    /**
     * Get current device state.
     *
     * @return Current device state
     */
    public DeviceState getState() {
        DeviceState s;
        synchronized (stateLock) {
            // Reading under stateLock lets callers without the lock see the latest state written
            // by another thread.
            s = state;
        }
        return s;
    }

    /**
     * Get count of received packets (datagrams), regardless of any message
     * assembly.
     *
     * @return Count of packets.
     * @throws NotStartedException Device is not ready to receive data.
     */
    public int getPacketCount()
            throws NotStartedException {
        // Counts raw buffered packets, so each successful fetchData lowers the result by one.
        int cnt = 0;
        synchronized (stateLock) {
            DeviceState s = getState();
            if (!s.isRunning()) {
                log.info("check for data packets not possible - state=="+getState());
                throw new NotStartedException();
            }
            cnt += packetBuffer.items.size();
        }
        return cnt;
    }

    public void onClientConnected(Serializable address) {
        synchronized (listenerLock) {
            if (listener != null) {
                // address must not be null; the listener receives its toString form.
                listener.onClientConnected(deviceId, address.toString());
            }
        }
    }

    public void onClientDisconnected(Serializable address) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onClientDisconnected(deviceId, address.toString());
            }
        }
    }

    public void notifyStarting(int attempt) {
        DeviceState s = getState();
        switch (s) {
            case STARTING:
            case RECONNECTING:
                synchronized (listenerLock) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports each failed open as a DS_OPEN error. The result is true when maxFailActions is set
     * or when the state is no longer STARTING or RECONNECTING, for example after stop; in STARTING
     * with maxFailActions false only onError is sent and false is returned.
     */
    public boolean handleConnectFailure(IoFailureException e, boolean maxFailActions) {
        boolean connectMaxReached;

        synchronized (stateLock) {
            DeviceState s = getState();
            switch (s) {
                case STARTING:
                case RECONNECTING:
                    // Process error in calling thread.
                    synchronized (listenerLock) {
                        if (listener != null) {
                            listener.onError(deviceId, new DeviceError(e, DatasourceOp.DS_OPEN));
                        }
                    }
                    if (maxFailActions) {
                        synchronized (listenerLock) {
                            if (listener != null) {
                                listener.onDeviceError(deviceId,
                                                       new DeviceError(StatusCode.MAX_CONNECTION_ATTEMPTS));
                            }
                        }
                        // ERROR wakes stopSignal but sends no updateState, so the
                        // MAX_CONNECTION_ATTEMPTS error just sent is how the listener learns why.
                        setState(DeviceState.ERROR);
                        connectMaxReached = true;
                    } else {
                        connectMaxReached = false;
                    }
                    break;
                default:
                    connectMaxReached = true;
                    break;
            }
        }
        return connectMaxReached;
    }

    /**
     * Moves to STARTED only from STARTING or RECONNECTING and then signals the listener's
     * startSignal; a connect that completes after stop finds another state and changes nothing.
     */
    public void onConnected() {
        synchronized (stateLock) {
            DeviceState s = getState();
            switch (s) {
                case STARTING:
                case RECONNECTING:
                    setState(DeviceState.STARTED);
                    synchronized (listenerLock) {
                        if (listener != null) {
                            listener.startSignal.signal();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On failure ERROR is kept, as set by handleConnectFailure, so the listener's failure state is
     * not replaced by STOPPED.
     */
    public void onConnectFinished(boolean success) {

        if (success) {
            triggerReading();
        } else {
            synchronized (stateLock) {
                if (getState() != DeviceState.ERROR) {
                    setState(DeviceState.STOPPED);
                }
            }
        }
    }

    /**
     * Ignored unless STARTED. The state is set before the source is closed, so an onDisconnected
     * that follows sees RECONNECTING and starts a new connect run.
     */
    public void onInternalError(IoFailureException e) {
        synchronized (stateLock) {
            DeviceState s = getState();
            switch (s) {
                case STARTED:
                    // Process error in calling thread.
                    synchronized (listenerLock) {
                        if (listener != null) {
                            listener.onDeviceError(deviceId, new DeviceError(e, DatasourceOp.DS_INTERNAL));
                        }
                    }
                    if (dataSource.getType().isClient() && settings.reconnectEnabled) {
                        setState(DeviceState.RECONNECTING);
                    } else {
                        setState(DeviceState.ERROR);
                    }
                    dataSource.closeQuietly();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Servers report read failures as device errors. Clients report onFailure, and also
     * MAX_CONNECTION_ATTEMPTS when reconnect is off, because then no further attempt follows.
     */
    public void onReadError(IoFailureException e) {
        synchronized (stateLock) {
            DeviceState s = getState();
            switch (s) {
                case STARTED:
                    // Process error in calling thread.
                    synchronized (listenerLock) {
                        if (listener != null) {
                            DeviceError opError = new DeviceError(e, DatasourceOp.DS_READ);
                            if (dataSource.getType().isServer()) {
                                listener.onDeviceError(deviceId, opError);
                            } else {
                                // onFailure: first call, call onDeviceError only if reconnect disabled.
                                listener.onFailure(deviceId, opError);
                                if (!settings.reconnectEnabled) {
                                    listener.onDeviceError(deviceId,
                                                           new DeviceError(StatusCode.MAX_CONNECTION_ATTEMPTS));
                                }
                            }
                        }
                    }
                    if (dataSource.getType().isClient() && settings.reconnectEnabled) {
                        setState(DeviceState.RECONNECTING);
                    } else {
                        setState(DeviceState.ERROR);
                    }
                    dataSource.closeQuietly();
                    break;
                default:
                    break;
            }
        }
    }

    public void onDataRead(byte[] data)
            throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // With assembly the bytes go to the message worker; without it the whole array becomes one
        // packet via onDataReceived.
        if (settings.isAssemblyRequired()) {
            synchronized (stateLock) {
                messageThread.startAssembly();
                messageThread.receive(data);
            }
        } else {
            onDataReceived(data.length, data);
        }
    }

    public void onDisconnected() {

        synchronized (stateLock) {
            // Captured before stopAllThreads, because that call switches any state except ERROR to
            // STOPPED.
            DeviceState prevState = getState();
            stopAllThreads();
            CounterPair b = packetBuffer;
            if (b != null) {
                // Packets from the ended connection are dropped, so a reconnected session starts
                // with an empty buffer.
                b.clear();
            }
            // Trace: STARTED, a read error with reconnect on gives RECONNECTING, stopAllThreads
            // sets STOPPED (listener gets stopSignal and updateState), then RECONNECTING is set
            // again and a connect run starts with the reconnect attempts and delay.
            if (prevState == DeviceState.RECONNECTING) {
                setState(DeviceState.RECONNECTING);
                startConnectThread(true);
            } else if (getState() != DeviceState.ERROR) {
                setState(DeviceState.STOPPED);
            }
        }
    }

    /**
     * Same transitions as onReadError, but clients get only onFailure, without a
     * MAX_CONNECTION_ATTEMPTS notice.
     */
    public void onWriteFailed(IoFailureException e) {
        synchronized (stateLock) {
            DeviceState s = getState();
            switch (s) {
                case STARTED:
                    // Process error in calling thread.
                    synchronized (listenerLock) {
                        if (listener != null) {
                            DeviceError opError = new DeviceError(e, DatasourceOp.DS_WRITE);
                            if (dataSource.getType().isServer()) {
                                listener.onDeviceError(deviceId, opError);
                            } else {
                                listener.onFailure(deviceId, opError);
                            }
                        }
                    }
                    if (dataSource.getType().isClient() && settings.reconnectEnabled) {
                        log.info("Device onWriteFailed: reconnect enabled!");
                        setState(DeviceState.RECONNECTING);
                    } else {
                        setState(DeviceState.ERROR);
                    }
                    dataSource.closeQuietly();
                    break;
                default:
                    break;
            }
        }
    }

    public void onWriteProgress(int totalBytesToWrite, int progressIncrement) {
        synchronized (listenerLock) {
            return;
        }
    }

    public void onDataReceived(int byteCount, byte[] msg)
            throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // Arrays.copyOfRange returns a new array of byteCount bytes, so later reuse of msg does
        // not change the stored packet; a byteCount above msg.length pads with zeros, and a
        // negative one throws IllegalArgumentException.
        int res = packetBuffer.addPacket(Arrays.copyOfRange(msg, 0, byteCount));
        // -2 means an older packet was replaced and -1 means this one was discarded; the listener
        // is told of byteCount in all three cases.
        if (res == -2) {
            log.info("received data --> replaced");
        } else if (res == -1) {
            log.info("received data --> discarded");
        } else {
            log.info("received data");
        }
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onDataReceived(deviceId, byteCount);
            }
        }
    }

    /**
     * Lock order is always stateLock, then listenerLock; this method takes listenerLock inside
     * stateLock. Only actual changes reach the listener. STOPPED and ERROR wake stopSignal;
     * ERROR sends no updateState.
     */
    public void setState(final DeviceState newState) {
        synchronized (stateLock) {
            if (state != newState) {
                state = newState;
                synchronized (listenerLock) {
                    if ( listener != null ) {
                        switch ( newState ) {
                            case STOPPED:
                            case ERROR:
                                listener.stopSignal.signal();
                        }
                        if ( newState != DeviceState.ERROR ) {
                            // Every state update reports StdIOError.OK with ErrorDetail.NONE.
                            listener.updateState(newState, StdIOError.OK, ErrorDetail.NONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Initialize device, open connection and start required threads.
     *
     * @throws InterruptedException Thread was interrupted.
     * @throws ConnectionException Data source configuration is invalid.
     * @throws NotConnectedException Device is not stopped.
     */
    public void start()
            throws InterruptedException, ConnectionException, NotConnectedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // The configuration is checked before the state, and outside stateLock.
        if (!settings.dataSource.isConfigured()) {
            log.info("start not possible - invalid configuration");
            throw new ConnectionException(ResultCode.DEVICE_NOT_CONFIGURED);
        }
        synchronized (stateLock) {
            DeviceState s = getState();
            // ERROR is accepted as well as STOPPED, so a device can be started again after a
            // failure.
            if ((s != DeviceState.STOPPED) && (s != DeviceState.ERROR)) {
                log.info("start not possible - state=="+getState());
                throw new NotConnectedException(ResultCode.DEVICE_NOT_STOPPED);
            }
            log.info("start");
            // STARTING is set before the connector runs; if the adapter is not ready,
            // startConnectThread sets ERROR and start still returns without an exception.
            setState(DeviceState.STARTING);
            startConnectThread(false);
        }
    }

    public void startConnectThread(boolean isReconnect) {
        synchronized (stateLock) {
            Connection cThread = connectThread;
            // Skips when the connector is gone (after releaseThreads) or already connecting.
            if ((cThread != null) && !cThread.isConnecting()) {
                // This check is a protection against multiple starts!
                TransportInfo tInfo = dataSource.getStatus();
                if (tInfo == TransportInfo.READY) {
                    // A reconnect uses reconnectAttempts and reconnectDelay; a first start uses
                    // connectAttempts and connectDelay.
                    int cnt = isReconnect ? settings.reconnectAttempts : settings.connectAttempts;
                    int delay = isReconnect ? settings.reconnectDelay : settings.connectDelay;
                    connectThread.startConnect(cnt, delay);
                } else {
                    log.info("start connect thread skipped - adapter not ready");
                    synchronized (listenerLock) {
                        if (listener != null) {
                            ServiceException e = new ServiceException(tInfo);
                            // The error code and text come from the ServiceException's result, its
                            // ordinal and name.
                            DeviceError opError = new DeviceError(512, e.result.ordinal(),
                                                                  e.result.toString(), e.getCause());
                            listener.onDeviceError(deviceId, opError);
                        }
                    }
                    setState(DeviceState.ERROR);
                }
            } else {
                log.info("start connect thread skipped - already running");
            }
        }
    }

    public void triggerReading() {
        synchronized (stateLock) {
            // Both workers must still exist; the assembler is started before reading begins, so
            // assembled messages have a worker to receive them.
            if ((readThread != null) && (messageThread != null)) {
                if (settings.isAssemblyRequired()) {
                    messageThread.startAssembly();
                }
                readThread.startReading();
            }
        }
    }

    /**
     * Stop data source and release all resources.
     *
     * @throws NotStartedException Adapter is stopped already.
     */
    public void stop()
            throws NotStartedException {

        synchronized (stateLock) {
            DeviceState s = getState();
            // Throws NotStartedException when the device is not running; a successful stop gives
            // the listener STOPPING and then STOPPED from stopAllThreads.
            if (!s.isRunning()) {
                log.info("stop not possible - state=="+getState());
                throw new NotStartedException();
            }
            log.info("stop");
            setState(DeviceState.STOPPING);
            dataSource.closeQuietly();
            stopAllThreads();
        }
    }

    public void stopAllThreads() {
        log.info("stop all threads");

        synchronized (stateLock) {
            // STOPPED is set before the workers are told to stop, and ERROR is left in place.
            if (getState() != DeviceState.ERROR) {
                setState(DeviceState.STOPPED);
            }
            // Unlike releaseThreads, the fields stay set, so a later start can reuse the same
            // workers.
            Connection cThread = connectThread;
            if (cThread != null) {
                cThread.stopConnect();
            }
            DataReader rThread = readThread;
            if (rThread != null) {
                rThread.stopReading();
            }
            DataWriter wThread = writeThread;
            if (wThread != null) {
                wThread.stopWriting();
            }
            Session aThread = messageThread;
            if (aThread != null) {
                aThread.stopAssembly();
            }
        }
    }

    /**
     * Write data to device.
     *
     * @param data Data packet to write to peer.
     * @throws InterruptedException Thread was interrupted.
     * @throws ConnectionException Connection error, device is not writeable.
     * @throws NotStartedException Adapter is stopped.
     */
    public void writeData(byte[] data)
            throws InterruptedException, ConnectionException, NotStartedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        synchronized (stateLock) {
            // Writing needs a live writer and exactly STARTED, so calls during STARTING or
            // RECONNECTING throw NotStartedException.
            if ((writeThread == null) || (getState() != DeviceState.STARTED)) {
                log.info("write not possible - state=="+getState());
                throw new NotStartedException();
            }
            // A server source with no active client refuses the write with NO_CLIENT_CONNECTED
            // instead of queueing it.
            if (dataSource.getType().isServer() && !dataSource.isActive()) {
                throw new ConnectionException(ResultCode.NO_CLIENT_CONNECTED);
            }
            log.info("write " + data.length + " bytes");
            writeThread.startWriting();
            // Increment sequence and set to '1' on overflow.
            if (writeSequence < Integer.MAX_VALUE) {
                ++writeSequence;
            } else {
                writeSequence = 1;
            }
            writeThread.enqueue(writeSequence, data);
        }
    }

}
