package app.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import addinrelay.AddinRelayStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The setup wizard from the start screen: stand-alone, scans kept on the device, "always" on;
 * finishing stores that no connection is used and that the wizard is not asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Before
    public void bindHistoryService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        HistoryLocalService service = Robolectric.buildService(HistoryLocalService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HistoryLocalService.class), service.onBind(new Intent()));
    }


    @Test
    public void standAloneLocalSetupIsAppliedOnSave() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(WizardActivity.EXTRA_CALLING_CONTEXT, WizardEntry.AppStart);
        intent.putExtras(extras);
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class, intent).setup();
        WizardActivity activity = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WizardTargetsFragment targets = (WizardTargetsFragment) activity.findCurrentFragment();
        android.widget.ListView list = targets.getView().findViewById(com.milerio.android.bluescanner.office.R.id.fragment_wizard__targets_listview);
        list.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TargetType.STAND_ALONE, activity.state.target);

        ((WizardScanDestinationFragment) activity.findCurrentFragment()).scanLocalButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WizardSaveFragment save = (WizardSaveFragment) activity.findCurrentFragment();
        save.alwaysSwitch.setChecked(true);
        save.okButton.performClick();

        assertTrue(activity.isFinishing());
        AppConfiguration config = AppConfiguration.getInstance();
        assertEquals(Boolean.FALSE, config.prefs.getBoolean(ScannerPreferences.USE_CONNECTION, null));
        assertEquals(Boolean.FALSE, config.prefs.getBoolean(ScannerPreferences.ASK_FOR_SETTINGS, null));
    }

    @Test
    public void anInvalidPairingCodeIsShownWithoutSending() {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        activity.pairAddin("1a2b3c4d");
        assertTrue(activity.state.errorMessage.contains("1a2b3c4d"));
        assertTrue(!activity.isFinishing());
        assertEquals(transfer.TransferState.FINISHED, activity.state.pairSession.transferState);
    }

    @Test
    public void theEnteredCodePairsWithTheAddinRelay() throws Exception {
        AddinRelayStandIn relay = new AddinRelayStandIn().startAndWait();
        try {
            relay.addAddin("addin-1", "Excel", "1A2B3C4D");
            // the relay's address, as the host page stores a custom server
            session.HostConfig host = AppConfiguration.getInstance().createSession();
            host.initialize();
            host.setHostName("ws://127.0.0.1");
            host.setPort(relay.getPort());

            WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            android.widget.ListView list = ((WizardTargetsFragment) activity.findCurrentFragment()).getView()
                    .findViewById(com.milerio.android.bluescanner.office.R.id.fragment_wizard__targets_listview);
            list.performItemClick(null, TargetType.MICROSOFT_OFFICE.ordinal(), TargetType.MICROSOFT_OFFICE.ordinal());
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ((PairAddinFragment) activity.findCurrentFragment()).enterCodeButton.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            EnterCodeFragment page = (EnterCodeFragment) activity.findCurrentFragment();
            page.codeField.setText("1A2B3C4D");
            page.nextButton.performClick();

            for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertEquals(ConnectionType.OFFICE_ADDIN, activity.state.connectionType);
            assertEquals(1, relay.addins.get("addin-1").pairedDevices.size());
            assertTrue(app.connection.HistoryEnvironment.getInstance().connectionManager.connectionRegistry.connections.containsKey("addin-1"));
        } finally {
            relay.stop(1000);
        }
    }

    @Test
    public void theSheetsTargetStoresThePickedSheetAsConnection() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("scanner@example.com", "com.google"));
        cloudsync.DriveService.instance.signIn();
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WizardTargetsFragment targets = (WizardTargetsFragment) activity.findCurrentFragment();
        android.widget.ListView list = targets.getView().findViewById(com.milerio.android.bluescanner.office.R.id.fragment_wizard__targets_listview);
        list.performItemClick(null, TargetType.GOOGLE_SHEETS_DRIVE.ordinal(), TargetType.GOOGLE_SHEETS_DRIVE.ordinal());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WizardGoogleSheetsFragment page = (WizardGoogleSheetsFragment) activity.findCurrentFragment();
        page.nextButton.performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // the pickers answer with the sheet the user chose
        Intent picked = new Intent().putExtra("SPREADSHEET_ID", "s1").putExtra("SPREADSHEET_TITLE", "Stock")
                .putExtra("SHEET_ID", 0).putExtra("SHEET_TITLE", "Scans");
        Shadows.shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, picked);

        assertTrue(activity.isFinishing());
        assertEquals("Stock - Scans", com.milerio.android.bluescanner.office.connections.ConnectionManager.getInstance()
                .sheetsManager.findConnection("s1:0").getDisplayName());
    }

    @Test
    public void aTcpConnectionToThePcIsStored() {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = ((WizardTargetsFragment) activity.findCurrentFragment()).getView()
                .findViewById(com.milerio.android.bluescanner.office.R.id.fragment_wizard__targets_listview);
        list.performItemClick(null, TargetType.STAND_ALONE.ordinal(), TargetType.STAND_ALONE.ordinal());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((WizardScanDestinationFragment) activity.findCurrentFragment()).scanPcButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((ConnectionFragment) activity.findCurrentFragment()).tcpButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WizardSettingsFragment settings = (WizardSettingsFragment) activity.findCurrentFragment();
        settings.hostNameField.setText("pc.local");
        settings.portField.setText("9100");
        settings.nextButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((WizardSaveFragment) activity.findCurrentFragment()).okButton.performClick();

        assertTrue(activity.isFinishing());
        AppConfiguration config = AppConfiguration.getInstance();
        assertEquals(Boolean.TRUE, config.prefs.getBoolean(ScannerPreferences.USE_CONNECTION, null));
        device.DeviceSettings stored = config.createSession().settings;
        int port = stored.dataSource instanceof datasource.NetworkDatasource
                ? ((datasource.NetworkDatasource) stored.dataSource).port : ((datasource.PortDatasource) stored.dataSource).port;
        assertEquals(9100, port);
    }
}
