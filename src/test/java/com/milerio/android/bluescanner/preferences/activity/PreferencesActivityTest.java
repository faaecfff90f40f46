/*
 * Drives PreferencesActivity and its sub-screens under Robolectric, with the history service bound
 * before each test. Two tests start from the scan view. They open the settings through its menu,
 * pick a data source type, fill in the device screen, and close the screens in order so the send
 * loop runs with the new settings. They then push scans into the scan view as new intents. The
 * receiving peer is a loopback TCP server run by answer(), or the shadow Bluetooth socket that the
 * test loop reads and feeds. The other tests check the history row and that an exported settings
 * document imports back.
 */
package com.milerio.android.bluescanner.preferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.stdio.android.preference.DeviceConfigPreference;
import com.milerio.stdio.android.preference.activity.BluetoothClientPreferences;
import com.milerio.stdio.android.preference.activity.INetClientPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.common.TaggedHolder;
import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.connection.HistoryEnvironment;
import app.hardware.ScanButton;
import app.hardware.ScanResult;
import app.hardware.ScannerType;
import app.scan3.ScanData;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import datasource.BluetoothClient;
import datasource.BluetoothClientSettings;
import datasource.DatasourceType;
import datasource.NetworkDatasource;
import device.DeviceSettings;
import discovery.BluetoothDeviceInfo;
import app.prefs.CommonKeys;

import start.FreshStart;
import stdio.StdIOThread2;

/** The main settings screen: its rows open the sub-screens, the data source and the settings file. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreferencesActivityTest {

    /** The settings screen binds the history service (in passive mode), as on a device. */
    @Before
    public void bindHistoryService() {
        FreshStart.bindHistoryService();
    }

    /**
     * Calls the row's click listener directly, without going through the preference list UI.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void historyRowOpensTheHistoryScreen() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The history row must start PreferencesActivity_History, and that screen, built from the
        // started intent, must show at least one preference.
        click(settings.findPreference(ScannerPreferences.HISTORY_DETAIL));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PreferencesActivity_History.class.getName(), next.getComponent().getClassName());
        PreferencesActivity_History history = Robolectric.buildActivity(PreferencesActivity_History.class, next)
                .setup().get();
        assertTrue(history.getPreferenceScreen().getPreferenceCount() > 0);
    }

    @Test
    public void dataSourceTypeListShowsTheStoredTypeAndAPeerSetOnItsScreenReceivesTheScans() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 1 and the loopback address
        // keep the server local to this test.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Synchronized because the peer thread adds to the list while the test thread reads
            // it.
            List<String> received = Collections.synchronizedList(new ArrayList<>());
            Thread peer = new Thread(() -> answer(server, received));
            // A daemon thread, so a peer still blocked in accept cannot keep the JVM running.
            peer.setDaemon(true);
            peer.start();
            // fresh install: the scan view's menu opens the settings beside it (split screen: the scan view stays started)
            ActivityController<ScanViewActivity> scanViewController = Robolectric.buildActivity(ScanViewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ScanViewActivity.class)).setup();
            ActivityController<PreferencesActivity> settingsController = openSettings(scanViewController);
            PreferencesActivity settings = settingsController.get();
            ListPreference type = (ListPreference) settings.findPreference(ScannerPreferences.TYPE_KEY);
            // WEBSOCKET_CLIENT is the type stored on a fresh install.
            assertEquals("WEBSOCKET_CLIENT", type.getValue());
            // the user picks TCP_CLIENT in the list, which keeps it once the listener accepts it
            assertTrue(type.getOnPreferenceChangeListener().onPreferenceChange(type, "TCP_CLIENT"));
            type.setValue("TCP_CLIENT");

            ((DeviceConfigPreference) settings.findPreference(ScannerPreferences.PREFIX_BASE)).onClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(INetClientPreferences.class.getName(), next.getComponent().getClassName());
            // The settings are paused and stopped, not destroyed, because they come back to the
            // front when the device screen closes.
            settingsController.pause().stop();
            ActivityController<INetClientPreferences> deviceController = Robolectric.buildActivity(INetClientPreferences.class, next).setup();
            INetClientPreferences device = deviceController.get();
            // The address and port are passed to the change listeners as a user would enter them,
            // and the session read next shows they reached the stored settings.
            device.serverAddressPreference.getOnPreferenceChangeListener()
                    .onPreferenceChange(device.serverAddressPreference, "127.0.0.1");
            device.serverPortPreference.getOnPreferenceChangeListener()
                    .onPreferenceChange(device.serverPortPreference, String.valueOf(server.getLocalPort()));
            // the connection that the send loop opens (device 0): a TCP client to that peer
            DeviceSettings stored = AppConfiguration.getInstance().createSession().settings;
            assertEquals(DatasourceType.TCP_CLIENT, stored.deviceType);
            assertEquals("127.0.0.1", ((NetworkDatasource) stored.dataSource).address);

            // back, back: the data-source screen and the settings close
            deviceController.pause().stop().destroy();
            // restart, start and resume bring the settings back to the front before they close in
            // turn.
            settingsController.restart().start().resume().pause().stop().destroy();
            // An EAN-13 barcode with an empty third field is wrapped as a hardware-button scan and
            // delivered to the still-started scan view as a new intent.
            app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                    new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, "4006381333931", "")));
            scanViewController.newIntent(new Intent(RuntimeEnvironment.getApplication(), ScanViewActivity.class)
                    .putExtra(ScanViewActivity.scanDataExtra, ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload)));
            // Waits up to 100 rounds of 100 ms (about 10 s) until the peer has a message
            // containing the code, idling the looper each round so main-thread work can run.
            for (int i = 0; i < 100 && !received.toString().contains("4006381333931"); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // The received messages are the failure message, so a miss shows what did arrive.
            assertTrue(received.toString(), received.toString().contains("4006381333931"));
        }
    }

    @Test
    public void aPairedPcPickedOnTheBluetoothClientScreenReceivesTheScans() throws Exception {
        // Bluetooth on, the PC paired; as the system does, its name is refused to an app that targets 31 or higher and
        // lacks BLUETOOTH_CONNECT
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pc = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pc).setName("Office PC");
        shadowOf(pc).setBluetoothClass(new BluetoothClass(0x010C));
        shadowOf(pc).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(pc));
        // The shadow throws SecurityExceptions only when the app targets 31 or higher, matching
        // the platform's rule.
        shadowOf(pc).setShouldThrowSecurityExceptions(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 31);

        // the scan view's menu Settings, Data source type Bluetooth client, then Data source
        ActivityController<ScanViewActivity> scanViewController = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanViewActivity.class)).setup();
        ActivityController<PreferencesActivity> settingsController = openSettings(scanViewController);
        PreferencesActivity settings = settingsController.get();
        ListPreference type = (ListPreference) settings.findPreference(ScannerPreferences.TYPE_KEY);
        // The same selection steps as in the TCP test, this time for BLUETOOTH_CLIENT.
        assertTrue(type.getOnPreferenceChangeListener().onPreferenceChange(type, "BLUETOOTH_CLIENT"));
        type.setValue("BLUETOOTH_CLIENT");
        ((DeviceConfigPreference) settings.findPreference(ScannerPreferences.PREFIX_BASE)).onClick();
        settingsController.pause().stop();
        ActivityController<BluetoothClientPreferences> deviceController = Robolectric.buildActivity(BluetoothClientPreferences.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        BluetoothClientPreferences device = deviceController.get();
        // the Bluetooth device row opens its dialog: the paired PC is listed, and the user picks it
        ListAdapter rows = device.getPreferenceScreen().getRootAdapter();
        // Walks the root adapter until the item is the device preference itself, compared by
        // reference, and clicks its position to open the dialog.
        int row = 0;
        while (rows.getItem(row) != device.devicePreference) row++;
        device.getListView().performItemClick(null, row, row);
        ListView list = device.devicePreference.getDialog().findViewById(R.id.bluetooth_devices_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Office PC", ((BluetoothDeviceInfo) list.getItemAtPosition(0)).name);
        // Clicking position 0 picks the PC; after idling, the session's Bluetooth settings must
        // hold its address.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("00:11:22:33:44:55", ((BluetoothClientSettings) AppConfiguration.getInstance().createSession().settings.dataSource).address);

        // back, back: the send loop connects to the PC; the PC's end of its socket (an insecure one, which Robolectric
        // hands no test) answers each message of the app with an add-in online; once the app has the add-in, the user
        // scans twice
        deviceController.pause().stop().destroy();
        settingsController.restart().start().resume().pause().stop().destroy();
        HistoryEnvironment history = HistoryEnvironment.getInstance();
        // link keeps the app's socket once the send loop has one. scanned makes the two scans
        // happen once. received collects each message's type, and text buffers bytes until they
        // form a whole JSON object.
        BluetoothSocket link = null;
        boolean scanned = false;
        List<String> received = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // Runs for at most 20 s with 20 ms pauses. It stops once three messages have arrived and
        // the database count with argument true is 0.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (received.size() < 3 || history.dbManager.getCount(true) != 0); Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            // Read again each round, because the loop thread can be replaced when it restarts.
            StdIOThread2 loop = history.localService.ioThread.thread;
            // until the loop restarts with the new settings, it may still hold the TCP device
            TaggedHolder remote = loop == null || loop.device.connection == null
                    || !(loop.device.connection.dataSource instanceof BluetoothClient) ? null
                    : ((BluetoothClient) loop.device.connection.dataSource).device;
            // The socket is taken once from the holder's primary object and then kept.
            if (link == null && remote != null) link = (BluetoothSocket) remote.primary;
            // Scans start only once the registry has a connection, which the first answer listing
            // addin-1 Online supplies. Both scans are sent in the same round.
            if (!scanned && !history.connectionManager.connectionRegistry.getConnections().isEmpty()) {
                scanned = true;
                for (String code : new String[]{"4006381333931", "4006381333948"}) {
                    app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                            new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, code, "")));
                    scanViewController.newIntent(new Intent(RuntimeEnvironment.getApplication(), ScanViewActivity.class)
                            .putExtra(ScanViewActivity.scanDataExtra, ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload)));
                }
            }
            // Reads what the app wrote to its socket, taking each byte as a char.
            InputStream fromApp = link == null ? null : shadowOf(link).getOutputStreamSink();
            while (fromApp != null && fromApp.available() > 0) text.append((char) fromApp.read());
            try {
                // If the buffered text is not yet a whole JSON object, the round ends and more
                // bytes are awaited.
                received.add(new JSONObject(text.toString()).getString("type"));
            } catch (JSONException incomplete) {
                continue;
            }
            // After a whole message, the buffer is cleared and an answer listing addin-1 Online is
            // written into the socket's input for the app to read.
            text.setLength(0);
            shadowOf(link).getInputStreamFeeder().write(("{\"type\":\"INFO\",\"code\":\"S_OK\",\"data\":\"OK\","
                    + "\"addins\":[{\"addinId\":\"addin-1\",\"name\":\"Stock\",\"status\":\"Online\"}]}\n").getBytes(StandardCharsets.UTF_8));
        }
        // the scans reached the PC, and their rows are marked sent
        assertEquals(Arrays.asList("GETCONNECTIONS", "PUBLISH", "PUBLISH"), received);
        assertEquals(0, history.dbManager.getCount(true));
    }

    /** The settings, as the scan view's menu Settings opens them. */
    private static ActivityController<PreferencesActivity> openSettings(ActivityController<ScanViewActivity> scanView) {
        // Clicks the scan view's Settings item and builds the settings activity from the intent
        // that click started.
        shadowOf(scanView.get()).clickMenuItem(R.id.menu_scan_view_itSettings);
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(scanView.get()).getNextStartedActivity()).setup();
    }

    /**
     * The peer: it keeps each message of the app (one JSON object each) and answers it with an add-in online,
     * until the test closes the server.
     */
    public static void answer(ServerSocket server, List<String> received) {
        // Serves one connection only. The 100 ms read timeout lets the loop recheck whether the
        // test has closed the server.
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(100);
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[4096];
            while (!server.isClosed()) {
                int n;
                try {
                    n = socket.getInputStream().read(buffer);
                } catch (SocketTimeoutException idle) {
                    continue;
                }
                // A negative count means the app closed its end, so the peer stops.
                if (n < 0) return;
                text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                // Parsing is only a completeness check: bytes accumulate until the text parses,
                // then the whole message is stored and answered.
                try {
                    new JSONObject(text.toString());
                } catch (JSONException incomplete) {
                    continue;
                }
                received.add(text.toString());
                text.setLength(0);
                socket.getOutputStream().write(("{\"type\":\"INFO\",\"code\":\"S_OK\",\"data\":\"OK\","
                        + "\"addins\":[{\"addinId\":\"addin-1\",\"name\":\"Stock\",\"status\":\"Online\"}]}\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException closed) {
            // the test ends
        }
    }

    @Test
    public void exportedSettingsFileImportsBack() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // commit writes synchronously, so the export below sees "Front desk".
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(ScannerPreferences.DISPLAY_NAME, "Front desk").commit();
        // The export row starts ACTION_CREATE_DOCUMENT for a result, which the test answers with a
        // URI whose output the resolver shadow sends to a byte buffer.
        click(settings.findPreference(CommonKeys.KEY_PREFERENCES_EXPORT));
        ShadowActivity shadow = shadowOf(settings);
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The document the user picks in the system's file picker.
        Uri document = Uri.parse("content://documents/settings.xml");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        shadowOf(settings.getContentResolver()).registerOutputStream(document, exported);
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(exported.toString("UTF-8").contains("Front desk"));

        // The name is changed to "Other" so that a successful import is visible.
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(ScannerPreferences.DISPLAY_NAME, "Other").commit();
        // A new activity does the import. Its row starts ACTION_OPEN_DOCUMENT, and the exported
        // bytes are served for the same URI.
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        click(settings.findPreference(CommonKeys.KEY_PREFERENCES_IMPORT));
        shadow = shadowOf(settings);
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(settings.getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream(exported.toByteArray()));
        shadow.receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
        // The import must restore "Front desk" in the default shared preferences.
        assertEquals("Front desk", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(ScannerPreferences.DISPLAY_NAME, null));
    }
}
