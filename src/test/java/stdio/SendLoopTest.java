/*
 * Drives the history service's send loop in Robolectric and checks what reaches a peer on the
 * loopback address. startService stores the device settings under slot 0, creates the service,
 * puts a SEND_DATA holder at the front of its client list and applies the operation mode. The
 * tests then feed it pairing requests through the environment's request queue or scans through
 * saveRecord, and poll with FreshStart.await for the outcome. The peer is an AddinRelayStandIn, a
 * ServerSocket the test accepts on, or a GoogleApisStandIn for sheet rows. stop tears down the
 * service and any of these peers that the test started.
 */
package stdio;

import static start.FreshStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import addin.pairing.PairingRequest;
import addinrelay.AddinRelayStandIn;
import android.accounts.Account;
import android.accounts.AccountManager;
import app.bluetooth.StdIoSettingsHandler;
import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.connection.HistoryEnvironment;
import app.license2.BillingManager;
import app.model.ParcelableData;
import app.scan2.ScanRecord;
import app.scan4.Dispatcher;
import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.connections.SheetConnection;
import datasource.DatasourceType;
import datasource.SslConnectionConfig;
import datasource.TcpClientDatasource;
import device.DeviceSettings;
import googleapis.GoogleApisStandIn;
import history.ResultHolder;
import history.ServiceMode;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import start.FreshStart;
import transfer.TransferState;

/**
 * The send loop of the history service, as a bound client starts it, against a peer on 127.0.0.1
 * that the device settings point at (the stand-in add-in relay, or a socket the test opens), and
 * the sheet rows against the stand-in Google servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLoopTest {
    /**
     * These three fields stay null unless a test sets them, which is why stop checks each one
     * before shutting it down.
     */
    private AddinRelayStandIn relay;
    private GoogleApisStandIn google;
    private ServiceController<HistoryLocalService> controller;

    private void startService(DeviceSettings device) {
        // The settings are written before the service is created, so they are already stored when
        // create runs.
        Dispatcher.putJsonPreference(AppConfiguration.getInstance().prefs, StdIoSettingsHandler.deviceKey(0), device);
        controller = Robolectric.buildService(HistoryLocalService.class).create();
        HistoryLocalService service = controller.get();
        // as ServiceConnectionHandler does for a client that sends data
        ((LinkedList) service.clientHolder.target).addFirst(new ResultHolder(ServiceMode.SEND_DATA));
        service.applyOperationMode();
    }

    @After
    public void stop() throws Exception {
        if (controller != null) controller.destroy();
        // Waits up to 1000 for the relay to stop; it runs after the service is destroyed, so the
        // service is no longer using it.
        if (relay != null) relay.stop(1000);
        if (google != null) google.stop();
    }

    /**
     * The request is returned as well as queued so the caller can poll its status; submit may
     * throw InterruptedException, and the method passes it on.
     */
    private static PairingRequest pair(String code) throws InterruptedException {
        PairingRequest pair = new PairingRequest(0);
        pair.pairingCode = code;
        HistoryEnvironment.getInstance().requestQueue.submit(pair);
        return pair;
    }

    private static ScanRecord scan(String text) {
        ScanRecord record = new ScanRecord();
        record.content = new ParcelableData(text);
        record.summary = text;
        // A fresh random UUID each call keeps two scans of the same text distinct records.
        record.uniqueId = UUID.randomUUID();
        return record;
    }

    @Test
    public void pairsAndPublishesASavedScan() throws Exception {
        relay = new AddinRelayStandIn().startAndWait();
        // Registers addin-1 under pairing code 1A2B3C4D, the code that pair sends below, so the
        // relay can match the request to it.
        relay.addAddin("addin-1", "Excel", "1A2B3C4D");
        DeviceSettings device = new DeviceSettings(DatasourceType.WEBSOCKET_CLIENT);
        // A WEBSOCKET_CLIENT device carries an SslConnectionConfig as its data source, and this
        // test points it at the relay's port on 127.0.0.1.
        SslConnectionConfig source = (SslConnectionConfig) device.dataSource;
        source.address = "127.0.0.1";
        source.port = relay.getPort();
        startService(device);

        HistoryEnvironment hub = HistoryEnvironment.getInstance();
        PairingRequest pair = pair("1A2B3C4D");
        await(() -> pair.getStatus() == TransferState.FINISHED);
        assertEquals("addin-1", hub.connectionManager.connectionRegistry.getConnections().get(0).getAddinId());

        assertTrue(hub.saveRecord(scan("4006381333931")));
        await(() -> !relay.published.isEmpty());
        assertTrue(relay.published.get(0).contains("4006381333931"));
        // The scan has already appeared among the relay's published messages, and the test also
        // waits until getCount(false) returns to zero.
        await(() -> hub.dbManager.getCount(false) == 0);
    }

    private Socket tcpPeer(ServerSocket server) throws Exception {
        DeviceSettings device = new DeviceSettings(DatasourceType.TCP_CLIENT);
        device.dataSource = new TcpClientDatasource("127.0.0.1", server.getLocalPort());
        startService(device);
        // accept blocks until the service connects; the 15000 ms read timeout makes a missing
        // message fail the test instead of hanging it.
        Socket peer = server.accept();
        peer.setSoTimeout(15000);
        return peer;
    }

    /** One message of the app: it writes each request whole, as one JSON object, undelimited. */
    private static String readMessage(InputStream in) throws Exception {
        // A message has no delimiter, so chunks are appended until the whole text parses as a
        // JSONObject. For example, a first read of {"type": fails to parse and reading goes on,
        // and the read that brings the closing brace ends the loop. End of stream fails the test
        // and shows the text read so far.
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[4096];
        while (true) {
            int n = in.read(buffer);
            if (n < 0) throw new AssertionError("closed after " + text);
            text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            try {
                new JSONObject(text.toString());
                return text.toString();
            } catch (JSONException incomplete) {
                // read on
            }
        }
    }

    @Test
    public void aRequestWithoutAnswerEndsInErrorAfterTheResponseTimeout() throws Exception {
        // Sets the response timeout to 500 before the service starts; the peer reads the PAIR
        // request and never answers, so the request has to end in ERROR.
        AppConfiguration.getInstance().prefs.putInt(500, ScannerPreferences.HISTORY_RESPONSE_TIMEOUT);
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection the
        // service makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket peer = tcpPeer(server)) {
            PairingRequest pair = pair("1A2B3C4D");
            assertTrue(readMessage(peer.getInputStream()).contains("\"PAIR\""));
            await(() -> pair.getStatus() == TransferState.ERROR);
        }
    }

    @Test
    public void anOutdatedPublicKeyAnswerSendsTheRequestAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket peer = tcpPeer(server)) {
            PairingRequest pair = pair("1A2B3C4D");
            String first = readMessage(peer.getInputStream());
            // The answers are newline-terminated JSON objects; after this E_PublicKeyOutdated
            // error the test expects the very same request text again, and after the S_OK reply it
            // expects FINISHED.
            peer.getOutputStream().write("{\"type\":\"ERROR\",\"code\":\"E_PublicKeyOutdated\",\"data\":\"One or more public keys are outdated\",\"addins\":[]}\n"
                    .getBytes(StandardCharsets.UTF_8));
            assertEquals(first, readMessage(peer.getInputStream()));
            peer.getOutputStream().write("{\"type\":\"INFO\",\"code\":\"S_OK\",\"data\":\"ok\",\"addins\":[]}\n"
                    .getBytes(StandardCharsets.UTF_8));
            await(() -> pair.getStatus() == TransferState.FINISHED);
        }
    }

    @Test
    public void aSavedScanBecomesARowOfTheConnectedSheet() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account added to the shadow AccountManager matches the name given to
        // GoogleApisStandIn, and both provider root URLs point at it before signIn.
        shadowOf(accounts).addAccount(new Account("scanner@example.com", "com.google"));
        google = new GoogleApisStandIn("scanner@example.com");
        SheetsDriveProvider.sheetsRootUrl = google.rootUrl();
        SheetsDriveProvider.driveRootUrl = google.rootUrl();
        DriveService.instance.signIn();
        String id = google.addSpreadsheet("Stock", "Scans");
        // paid, set by the test alone: unpaid rows are now and then replaced by a demo notice; once
        // the start's licence work has settled, which would overwrite it
        FreshStart.awaitLicenceWork();
        // Sets expiration to one day (86400000 ms) past now.
        BillingManager.instance.getLicenseInfo().expiration = System.currentTimeMillis() + 86400000L;
        HistoryEnvironment hub = HistoryEnvironment.getInstance();
        // Registers the spreadsheet made above directly on the sheets manager, without going
        // through a pairing.
        hub.connectionManager.sheetsManager.connections.add(new SheetConnection(id, "Stock", 0, "Scans", null, null, null));
        // the rows need no peer: the device points at a port where nothing listens
        DeviceSettings device = new DeviceSettings(DatasourceType.TCP_CLIENT);
        // The probe socket is bound only to get a free port and is closed when the block ends,
        // before the service starts.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            device.dataSource = new TcpClientDatasource("127.0.0.1", probe.getLocalPort());
        }
        startService(device);

        assertTrue(hub.saveRecord(scan("4006381333931")));
        await(() -> !google.appended.isEmpty());
        // Takes the first row of the first appended entry as text, and the assertion shows that
        // text if it lacks the scan.
        String appended = google.appended.values().iterator().next().get(0).toString();
        assertTrue(appended, appended.contains("4006381333931"));
        await(() -> hub.dbManager.getCount(false) == 0);
    }
}
