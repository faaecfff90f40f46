/*
 * Starts a Device over BluetoothClient or BluetoothServer data sources and checks bytes in both
 * directions through the pipes of Robolectric's BluetoothSocket shadow. start builds
 * DeviceSettings that assemble incoming data and split it at newlines. awaitState and nextMessage
 * each poll the device for up to five seconds. Outgoing bytes from device.writeData are read from
 * the socket shadow's output sink. Incoming lines fed into its input feeder come back from
 * fetchData without the delimiter. The started device is disposed after each test.
 */
package datasource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import app.common.TaggedHolder;
import config.QueueMode;
import device.Device;
import device.DeviceSettings;
import device.DeviceState;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bluetooth data sources move bytes over RFCOMM sockets, here the pipes of Robolectric's
 * Bluetooth shadows, through the adapter that the service registry selects for the SDK level.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransportTest {
    private static final String PEER = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    /**
     * Set by start; it stays null if a test fails earlier, hence the null check in dispose.
     */
    private Device device;

    @Before
    public void platform() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is switched on before every test, since each one opens a Bluetooth
        // connection.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void dispose() {
        if (device != null) device.dispose();
    }

    private void start(app.util.AbstractDatasource source) throws Exception {
        DeviceSettings settings = new DeviceSettings();
        settings.deviceName = "bt";
        // The client gets a single connect attempt with a 2000 ms timeout.
        settings.connectAttempts = 1;
        settings.connectTimeout = 2000;
        settings.dataAssemblyEnabled = true;
        settings.dataDelimiterEnabled = true;
        // The delimiter is given as the two characters backslash and n, not a newline byte. The
        // tests show incoming data split at the newline byte, so "answer\n" arrives as "answer".
        settings.dataDelimiter = "\\n";
        settings.readBufferPolicy = QueueMode.GROW;
        // The device type is taken from the data source, so the settings and the source never
        // disagree.
        settings.deviceType = source.getType();
        settings.dataSource = source;
        device = new Device(settings, null);
        device.start();
    }

    private void awaitState(DeviceState state) throws Exception {
        // Polls every 20 ms for at most 5000 ms; the assertion after the loop reports the state
        // actually reached if the deadline passed.
        long end = System.currentTimeMillis() + 5000;
        while (device.getState() != state && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(state, device.getState());
    }

    private String nextMessage() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // fetchData returns null while no complete message is queued, so the loop keeps
            // polling until one arrives or the deadline throws.
            byte[] data = device.fetchData();
            if (data != null) return new String(data, StandardCharsets.UTF_8);
            Thread.sleep(20);
        }
        throw new AssertionError("no message received");
    }

    private BluetoothClientSettings client() {
        BluetoothClientSettings settings = new BluetoothClientSettings();
        settings.address = PEER;
        settings.name = "scanner";
        settings.deviceClass = 0x1F00;
        settings.insecure = false;
        return settings;
    }

    @Test
    public void clientTalksToAPairedDevice() throws Exception {
        // The peer is marked bonded before the client starts; the unpaired test sets BOND_NONE
        // instead and expects ERROR.
        shadowOf(adapter.getRemoteDevice(PEER)).setBondState(BluetoothDevice.BOND_BONDED);
        start(client());
        awaitState(DeviceState.STARTED);
        // The connected socket is reached through the client's device field, a TaggedHolder whose
        // primary entry is the BluetoothSocket.
        BluetoothSocket socket = (BluetoothSocket) ((TaggedHolder) ((BluetoothClient) device.dataSource).device).primary;
        device.writeData("hello\n".getBytes(StandardCharsets.UTF_8));
        BufferedReader sink = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
        // readLine blocks until a newline reaches the sink, which also confirms that writeData
        // sent the delimiter through.
        assertEquals("hello", sink.readLine());
        shadowOf(socket).getInputStreamFeeder().write("answer\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("answer", nextMessage());
    }

    @Test
    public void clientOfAnUnpairedDeviceEndsInError() throws Exception {
        shadowOf(adapter.getRemoteDevice(PEER)).setBondState(BluetoothDevice.BOND_NONE);
        start(client());
        awaitState(DeviceState.ERROR);
    }

    @Test
    public void serverAcceptsAClient() throws Exception {
        // The server uses default settings and has no peer address; the peer arrives through the
        // accepted connection below.
        start(new BluetoothServerSettings());
        awaitState(DeviceState.STARTED);
        BluetoothServer server = (BluetoothServer) device.dataSource;
        // deviceConnected on the server socket's shadow makes an incoming connection from the peer
        // and returns its socket, which the test uses as the remote end.
        BluetoothSocket peer = shadowOf(server.serverHandle.serverSocket).deviceConnected(adapter.getRemoteDevice(PEER));
        shadowOf(peer).getInputStreamFeeder().write("scan\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("scan", nextMessage());
        device.writeData("ok\n".getBytes(StandardCharsets.UTF_8));
        BufferedReader sink = new BufferedReader(new InputStreamReader(shadowOf(peer).getOutputStreamSink(), StandardCharsets.UTF_8));
        assertEquals("ok", sink.readLine());
    }
}
