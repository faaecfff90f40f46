package app.wizard;

import static start.FreshStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import app.hardware.ScanButton;
import app.hardware.ScanResult;
import app.hardware.ScannerType;
import app.scan2.ScanMessageFragment;
import app.scan3.ScanData;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import org.robolectric.android.controller.ActivityController;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.ConnectionsActivity;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;
import com.milerio.android.bluescanner.start.StartViewActivity;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import addinrelay.AddinRelayStandIn;
import app.connection.HistoryEnvironment;
import transfer.TransferState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


import start.FreshStart;

/**
 * The setup wizard as the start screen's Start opens it, through its pages: a stand-alone setup,
 * add-in pairing, a Google sheet and TCP or WebSocket connections to the PC are stored on finish.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Before
    public void bindHistoryService() {
        // Bound before every test, since each one ends in screens that save scans or connections.
        FreshStart.bindHistoryService();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so page changes posted by clicks take effect
        // before the next fragment is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the launcher's start screen opens on Start. */
    private static Intent pressStart() {
        StartViewActivity start = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        // The empty loop drains activities started on a first run. The activity returned below is
        // then the one Start opened.
        while (Shadows.shadowOf(start).getNextStartedActivity() != null) {
            // What's new, on a first run
        }
        // Start opens the wizard or the scan view depending on what earlier setups stored, as the
        // tests check.
        start.findViewById(R.id.fragment_start_view_btStart).performClick();
        return Shadows.shadowOf(start).getNextStartedActivity();
    }

    /** The wizard as the start screen's Start opens it, on the target picked. */
    public static WizardActivity openWizardOn(TargetType target) {
        Intent intent = pressStart();
        assertEquals(WizardActivity.class.getName(), intent.getComponent().getClassName());
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
        idle();
        android.widget.ListView list = ((WizardTargetsFragment) activity.findCurrentFragment()).getView()
                .findViewById(R.id.fragment_wizard__targets_listview);
        // The item position and id are both the target's ordinal, which relies on the list showing
        // targets in TargetType's declaration order.
        list.performItemClick(null, target.ordinal(), target.ordinal());
        idle();
        return activity;
    }

    @Test
    public void standAloneLocalSetupIsAppliedOnSaveAndItsScansShowNoAddinError() throws Exception {
        WizardActivity activity = openWizardOn(TargetType.STAND_ALONE);
        assertEquals(TargetType.STAND_ALONE, activity.state.target);

        ((WizardScanDestinationFragment) activity.findCurrentFragment()).scanLocalButton.performClick();
        idle();
        WizardSaveFragment save = (WizardSaveFragment) activity.findCurrentFragment();
        // Switching "always" on is what makes ASK_FOR_SETTINGS false below.
        save.alwaysSwitch.setChecked(true);
        save.okButton.performClick();

        assertTrue(activity.isFinishing());
        AppConfiguration config = AppConfiguration.getInstance();
        // A null default means the FALSE read here was stored by the save, not supplied as a
        // fallback.
        assertEquals(Boolean.FALSE, config.prefs.getBoolean(ScannerPreferences.USE_CONNECTION, null));
        assertEquals(Boolean.FALSE, config.prefs.getBoolean(ScannerPreferences.ASK_FOR_SETTINGS, null));

        // the launcher's Start now opens the scan view; scans are saved, and no add-in error shows on the response
        // page, shown after every scan as Settings, Response, "Show the response" sets it
        config.prefs.putString("ALWAYS", ScannerPreferences.SHOW_RESPONSE_SELECT);
        StartViewActivity start = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        start.findViewById(R.id.fragment_start_view_btStart).performClick();
        ActivityController<ScanViewActivity> controller = Robolectric.buildActivity(ScanViewActivity.class,
                Shadows.shadowOf(start).getNextStartedActivity()).setup();
        String addinError = start.getString(R.string.connection_info_message__error_description);
        // Two scans show that the missing add-in error holds for a scan after the response page
        // has been closed too.
        for (String code : new String[]{"4006381333931", "4006381333948"}) {
            app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                    new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, code, "")));
            // newIntent hands each scan to the scan view that is already running instead of
            // building a new one.
            controller.newIntent(new Intent(start, ScanViewActivity.class).putExtra(ScanViewActivity.scanDataExtra,
                    ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload)));
            await(() -> controller.get().findCurrentFragment() instanceof ScanMessageFragment);
            ScanMessageFragment page = (ScanMessageFragment) controller.get().findCurrentFragment();
            // The HTML last loaded into the response page's web view must not contain the add-in
            // error description.
            String shown = Shadows.shadowOf(page.messageWebView).getLastLoadDataWithBaseURL().data;
            assertFalse(shown, shown.contains(addinError));
            page.closeButton.performClick();
            idle();
        }
    }

    /** The relay stand-in with an add-in, at the address the host page stores for a custom server. */
    private static AddinRelayStandIn startRelay() throws InterruptedException {
        AddinRelayStandIn relay = new AddinRelayStandIn().startAndWait();
        // Registers one add-in with its id, a name and the code the pairing must send.
        relay.addAddin("addin-1", "Excel", "7C3A91F0");
        // Points the stored host at the relay's ws address and at the port it picked.
        session.HostConfig host = AppConfiguration.getInstance().createSession();
        host.initialize();
        host.setHostName("ws://127.0.0.1");
        host.setPort(relay.getPort());
        return relay;
    }

    /**
     * Enters the add-in's code on the code page and waits until the pairing has closed the wizard. The relay's
     * answer brings the connection list and wakes the pairing request on two threads: with listFirst the
     * request's events wait until the list is applied, else the list waits until the wizard has closed.
     */
    private static void pair(WizardActivity activity, AddinRelayStandIn relay, boolean listFirst) throws Exception {
        EnterCodeFragment page = (EnterCodeFragment) activity.findCurrentFragment();
        page.codeField.setText("7C3A91F0");
        ConnectionRegistry registry = ConnectionManager.getInstance().connectionRegistry;
        Object requestEvents = HistoryEnvironment.getInstance().localService.ioThread.lock;
        if (listFirst) {
            // the relay can answer only while relay.addins.wait frees it below, with the request's events held
            synchronized (relay.addins) {
                page.nextButton.performClick();
                // relay.addins is held from before the click, so the relay cannot answer before
                // the code is sent.
                await(() -> activity.state.pairSession.transferState == TransferState.DATA_SENT);
                synchronized (requestEvents) {
                    // Each wait releases relay.addins for up to 100 ms so the relay can answer.
                    // requestEvents stays held, so the pairing request cannot run its events while
                    // the list arrives. The loop gives up after 150 rounds, about 15 seconds.
                    for (int i = 0; i < 150 && registry.getConnections().isEmpty(); i++) {
                        relay.addins.wait(100);
                    }
                    // Idling while requestEvents is still held applies the connection list on the
                    // main looper before the request's events can run.
                    idle();
                }
            }
        } else {
            // Holding the registry's monitor keeps the connection list from being applied until
            // the wizard is finishing.
            synchronized (registry) {
                page.nextButton.performClick();
                await(activity::isFinishing);
            }
        }
        // Once every lock is released, the wizard must be finishing and the registry must hold the
        // paired connection.
        await(() -> activity.isFinishing() && !registry.getConnections().isEmpty());
        idle();
    }

    @Test
    public void aWrongFormatCodeIsRefusedUnsentAndTheRightCodePairs() throws Exception {
        AddinRelayStandIn relay = startRelay();
        try {
            WizardActivity activity = openWizardOn(TargetType.MICROSOFT_OFFICE);
            ((PairAddinFragment) activity.findCurrentFragment()).enterCodeButton.performClick();
            idle();
            EnterCodeFragment page = (EnterCodeFragment) activity.findCurrentFragment();
            // lower case is outside the code's format, though the relay would take it
            page.codeField.setText("7c3a91f0");
            page.nextButton.performClick();
            idle();
            // The error names the entered code. No pairing happens here, which the paired device
            // count below confirms.
            assertEquals(activity.getString(R.string.fragment_wizard__error__pair_invalid_code, "7c3a91f0"), page.errorView.getText().toString());

            // had the wrong code gone out, it would have paired, and this one would be refused as already registered
            pair(activity, relay, false);
            assertEquals(ConnectionType.OFFICE_ADDIN, activity.state.connectionType);
            // A single paired device means only the correct code reached the relay.
            assertEquals(1, relay.addins.get("addin-1").pairedDevices.size());
            assertEquals(ScanViewActivity.class.getName(), pressStart().getComponent().getClassName());

            ConnectionsActivity connections = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
            connections.refreshButton.performClick();
            // Refresh loads the list asynchronously, so the test waits until its one entry is
            // there.
            await(() -> connections.adapter.getCount() == 1);
            assertEquals("addin-1", ((SheetConnection2) connections.adapter.getItem(0)).getAddinId());
        } finally {
            relay.stop(1000);
        }
    }

    @Test
    public void aStandAloneSetupWithoutAlwaysAsksAgainAndAfterPairingStartOpensTheScanView() throws Exception {
        AddinRelayStandIn relay = startRelay();
        try {
            WizardActivity activity = openWizardOn(TargetType.STAND_ALONE);
            ((WizardScanDestinationFragment) activity.findCurrentFragment()).scanLocalButton.performClick();
            idle();
            ((WizardSaveFragment) activity.findCurrentFragment()).okButton.performClick(); // "always" left off
            assertTrue(activity.isFinishing());

            // the next Start asks again
            activity = openWizardOn(TargetType.MICROSOFT_OFFICE);
            ((PairAddinFragment) activity.findCurrentFragment()).enterCodeButton.performClick();
            idle();
            // This test pairs with listFirst true and the earlier one with false, so both thread
            // orders are covered.
            pair(activity, relay, true);
            assertEquals(ScanViewActivity.class.getName(), pressStart().getComponent().getClassName());
        } finally {
            relay.stop(1000);
        }
    }

    @Test
    public void thePairingScanReadsTheQrCodeThoughTheCameraScannerIsSetToLinearCodesOnly() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // the internal camera scanner's settings: EAN-13 alone
        android.preference.PreferenceManager.getDefaultSharedPreferences(application).edit().putStringSet(
                app.scanner2.ZxingPreferences.BARCODE_1D_LIST_KEY, java.util.Collections.singleton("EAN_13")).commit();
        // Camera permission is granted so the capture screen can open its camera.
        Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        WizardActivity activity = openWizardOn(TargetType.MICROSOFT_OFFICE);

        ((PairAddinFragment) activity.findCurrentFragment()).howToButton.performClick();
        // The help button starts the capture screen. This intent is reused below so the returned
        // result matches the request.
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivity();
        com.milerio.android.zxing.activity.CaptureActivityV2 capture = com.milerio.android.zxing.activity.CaptureActivityV2Test
                .openCapture(scan);
        com.milerio.android.zxing.activity.CaptureActivityV2Test.showFrame(capture,
                com.milerio.android.zxing.activity.CaptureActivityV2Test.frameWithCode(capture.cameraManager.previewSize, "7C3A91F0"));

        // The capture finishes OK with the code even though the stored camera formats list only
        // EAN_13.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(capture).getResultCode());
        app.scan3.ScanResult result = Shadows.shadowOf(capture).getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals("7C3A91F0", result.data[0].results[0].value);
        // the code goes back to the wizard, which ends the scan
        Shadows.shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());
    }

    @Test
    public void theSheetsTargetStoresThePickedSheetAsConnection() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A signed-in account lets the wizard open the spreadsheet picker.
        Shadows.shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("scanner@example.com", "com.google"));
        cloudsync.DriveService.instance.signIn();
        WizardActivity activity = openWizardOn(TargetType.GOOGLE_SHEETS_DRIVE);

        WizardGoogleSheetsFragment page = (WizardGoogleSheetsFragment) activity.findCurrentFragment();
        page.nextButton.performClick();
        // Next on the spreadsheet page starts the selector activity instead of finishing the
        // wizard.
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // the pickers answer with the sheet the user chose
        Intent picked = new Intent().putExtra("SPREADSHEET_ID", "s1").putExtra("SPREADSHEET_TITLE", "Stock")
                .putExtra("SHEET_ID", 0).putExtra("SHEET_TITLE", "Scans");
        // The spreadsheet and sheet ids and titles in the result are what the wizard turns into a
        // connection.
        Shadows.shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, picked);

        assertTrue(activity.isFinishing());
        // The connection is keyed by spreadsheet id and sheet id joined by a colon. Its display
        // name is the spreadsheet title, " - ", then the sheet title.
        assertEquals("Stock - Scans", com.milerio.android.bluescanner.office.connections.ConnectionManager.getInstance()
                .sheetsManager.findConnection("s1:0").getDisplayName());
        assertEquals(ScanViewActivity.class.getName(), pressStart().getComponent().getClassName());
    }

    /** The stand-alone target's settings page for a connection to the PC, as the ConnectionFragment button leads there. */
    public static WizardSettingsFragment settingsPageFor(WizardActivity activity, boolean webSocket) {
        ((WizardScanDestinationFragment) activity.findCurrentFragment()).scanPcButton.performClick();
        // Runs the switch to the connection page before it is read below.
        idle();
        // On this page the webSocket flag picks the WebSocket or the TCP button.
        ConnectionFragment connection = (ConnectionFragment) activity.findCurrentFragment();
        (webSocket ? connection.webSocketButton : connection.tcpButton).performClick();
        idle();
        // Both buttons lead to the same settings page class.
        return (WizardSettingsFragment) activity.findCurrentFragment();
    }

    @Test
    public void aTcpClientStoresThePcAddressAndPort() {
        WizardActivity activity = openWizardOn(TargetType.STAND_ALONE);
        WizardSettingsFragment settings = settingsPageFor(activity, false);
        // Choosing client shows the host name field, which the test fills next.
        activity.findViewById(R.id.fragment_wizard__settings_rbClient).performClick();
        assertEquals(android.view.View.VISIBLE, settings.hostNameField.getVisibility());
        settings.hostNameField.setText("");
        settings.portField.setText("9100");
        settings.nextButton.performClick();
        idle();
        // no address: the page stays with its error
        assertTrue(activity.findCurrentFragment() == settings);
        assertEquals(activity.getString(R.string.fragment_wizard__settings_tvErrorMsg_text_error), settings.errorView.getText().toString());

        settings.hostNameField.setText("pc.local");
        settings.nextButton.performClick();
        idle();
        ((WizardSaveFragment) activity.findCurrentFragment()).okButton.performClick();

        assertTrue(activity.isFinishing());
        AppConfiguration config = AppConfiguration.getInstance();
        // TRUE means the setup stored a connection to the PC, unlike the stand-alone local setup
        // above.
        assertEquals(Boolean.TRUE, config.prefs.getBoolean(ScannerPreferences.USE_CONNECTION, null));
        device.DeviceSettings stored = config.createSession().settings;
        // The client choice is stored as TCP_CLIENT with the typed address and port.
        assertEquals(datasource.DatasourceType.TCP_CLIENT, stored.dataSource.getType());
        assertEquals("pc.local", ((datasource.NetworkDatasource) stored.dataSource).address);
        assertEquals(9100, ((datasource.NetworkDatasource) stored.dataSource).port);
    }

    @Test
    public void theSettingsPageShowsItsErrorOnlyOnceNextIsPressed() {
        WizardActivity activity = openWizardOn(TargetType.STAND_ALONE);
        WizardSettingsFragment settings = settingsPageFor(activity, false);
        // The error view stays hidden on opening, after the port is cleared and after switching to
        // server. Only Next shows it.
        assertEquals(android.view.View.GONE, settings.errorView.getVisibility());
        settings.portField.setText("");
        activity.findViewById(R.id.fragment_wizard__settings_rbServer).performClick();
        assertEquals(android.view.View.GONE, settings.errorView.getVisibility());

        settings.nextButton.performClick();
        assertEquals(android.view.View.VISIBLE, settings.errorView.getVisibility());
    }

    @Test
    public void aWebSocketWithSslStoresItsSslSettings() {
        WizardActivity activity = openWizardOn(TargetType.STAND_ALONE);
        WizardSettingsFragment settings = settingsPageFor(activity, true);
        activity.findViewById(R.id.fragment_wizard__settings_rbClient).performClick();
        settings.hostNameField.setText("pc.local");
        settings.portField.setText("8443");
        settings.nextButton.performClick();
        idle();
        // After the WebSocket settings page, Next leads to the SSL page before the save page.
        WizardSslFragment sslPage = (WizardSslFragment) activity.findCurrentFragment();
        sslPage.useSslSwitch.setChecked(true);
        sslPage.customKeystoreSwitch.setChecked(true);
        sslPage.keystoreLocationField.setText("/sdcard/download/pc.bks");
        sslPage.nextButton.performClick();
        idle();
        ((WizardSaveFragment) activity.findCurrentFragment()).okButton.performClick();

        assertTrue(activity.isFinishing());
        // All three SSL values are read back from a new session, so they were stored and not only
        // held by the wizard.
        ssl.SslSettings stored = AppConfiguration.getInstance().createSession().getSslSettings();
        assertTrue(stored.enabled);
        assertTrue(stored.keystoreEnabled);
        assertEquals("/sdcard/download/pc.bks", stored.keystoreFile);
    }
}
