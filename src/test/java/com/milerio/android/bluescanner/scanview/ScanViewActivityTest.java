package com.milerio.android.bluescanner.scanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import addinrelay.AddinRelayStandIn;
import android.preference.ListPreference;
import app.cf.PageFragment;
import app.wizard.WizardActivityTest;
import app.wizard.WizardSaveFragment;
import app.wizard.WizardSettingsFragment;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivityTest;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_Response;
import com.milerio.android.bluescanner.start.StartViewActivity;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import app.camera.AppRatingHelper;
import app.history.HistoryDetailFragment;
import app.license2.BillingManager;
import app.wizard.EnterCodeFragment;
import app.wizard.PairAddinFragment;
import app.wizard.TargetType;
import app.wizard.TargetsAdapter;
import app.wizard.WizardTargetsFragment;

import app.connection.ConnectionInfoMessage;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;
import app.db.job.DbManager;
import app.hardware.ScanButton;
import app.license2.BillingManager;
import app.hardware.ScanResult;
import app.hardware.ScannerType;
import app.config.AppConfiguration;
import app.config.LockConfig;
import app.config.ScannerPreferences;
import app.scan2.JsBridge;
import app.scan2.ScanMessageFragment;
import app.scan2.ScanViewEditFormFragment;
import app.scan3.ScanData;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;

import com.google.zxing.BarcodeFormat;
import com.milerio.android.bluescanner.demojammer.DemoJammerActivity;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.connections.ConnectionsActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;
import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;
import com.milerio.android.bluescanner.wizard.WizardActivity;
import com.milerio.android.zxing.activity.CaptureActivityV2;
import com.milerio.android.zxing.activity.CaptureActivityV2Test;
import dallanix.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowLooper;
import start.FreshStart;


/** The scan screen takes a scan handed to it, saves it to the history and shows the response page as the settings choose. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanViewActivityTest {

    /**
     * Set before each test. Serves as the Intent context, as the target of granted permissions and
     * as the source of the default shared preferences.
     */
    private Application application;

    @Before
    public void bindHistoryService() {
        application = RuntimeEnvironment.getApplication();
        FreshStart.bindHistoryService();
    }


    /**
     * Counts history rows whose DATA_SUMMARY equals the given text, passed as a bound parameter.
     * Each test uses its own summary, so after one save the expected count is exactly 1. A missing
     * save gives 0 and a duplicate gives 2.
     */
    private static int countRows(String summary) {
        try (Cursor cursor = DbManager.getInstance().getDatabase()
                .rawQuery("SELECT COUNT(*) FROM T_DATA WHERE DATA_SUMMARY = ?", new String[] {summary})) {
            // A COUNT(*) query returns one row even when nothing matches, so moveToFirst always
            // lands on a row, holding 0 when there is no match.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void scanDataExtraIsSavedToTheHistory() throws Exception {
        app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, "4006381333931", "")));
        // Wraps the barcode payload as a hardware scanner result from the hardware button, the
        // form the scan view reads from scanDataExtra.
        ScanResult result = ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload);
        Intent intent = new Intent(application, ScanViewActivity.class).putExtra(ScanViewActivity.scanDataExtra, result);

        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Polls at most 50 rounds of 100 ms, about 5 s, and stops as soon as the row exists. Each
        // round drains the main looper so callbacks posted by the background save can run.
        for (int i = 0; i < 50 && countRows("4006381333931") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, countRows("4006381333931"));
    }

    @Test
    public void aScanToTheAddinPairedInTheSettingsOpensItsFeedback() throws Exception {
        // startAndWait returns the relay once it is running, so its port is ready to be entered in
        // the host screen.
        AddinRelayStandIn relay = new AddinRelayStandIn().startAndWait();
        try {
            // The add-in's code is the one typed into the wizard's code field further down, which
            // is what makes the pairing find it.
            AddinRelayStandIn.Addin addin = relay.addAddin("addin-1", "Stock sheet", "7C3A91F0");
            addin.feedbackType = "INFO";
            // The relay answers scans for this add-in with this feedback, which must later show in
            // the history detail.
            addin.feedbackData = "Stock: 3";
            // paid, set by the test alone: a custom relay server needs the productive version
            FreshStart.awaitLicenceWork();
            // 86400000 ms is 24 hours, so the licence stays valid for the whole test.
            BillingManager.instance.getLicenseInfo().expiration = System.currentTimeMillis() + 86400000L;
            ActivityController<ScanViewActivity> controller = Robolectric.buildActivity(ScanViewActivity.class,
                    new Intent(application, ScanViewActivity.class)).setup();
            ScanViewActivity activity = controller.get();
            shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itSettings);
            // Stops the scan view as the system does when the settings cover it. It is brought
            // back to the front once the pairing is done.
            controller.pause().stop();
            PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();

            // Settings, Host: the relay as custom server
            Preference hostRow = settings.findPreference(ScannerPreferences.HOST_PORT);
            // Calling the Host row's click listener starts HostActivity, which is built from that
            // started intent.
            hostRow.getOnPreferenceClickListener().onPreferenceClick(hostRow);
            HostActivity hostScreen = Robolectric.buildActivity(HostActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            // Drains the looper so the host fragment is attached before it is looked up by
            // container id.
            ShadowLooper.idleMainLooper();
            HostFragment host = (HostFragment) hostScreen.getSupportFragmentManager().findFragmentById(R.id.activity_host__fragmentContainer);
            // Selects the spinner's third entry, then drains the looper so the selection's
            // handling runs before the fields are filled.
            host.mHostSpinner.setSelection(2);
            ShadowLooper.idleMainLooper();
            host.mHostNameEdit.setText("ws://127.0.0.1");
            host.mPortEdit.setText(String.valueOf(relay.getPort()));
            host.mOkButton.performClick();

            // Settings, Connections, New: the wizard pairs with the add-in's code
            Preference connectionsRow = settings.findPreference(ScannerPreferences.CONNECTIONS);
            connectionsRow.getOnPreferenceClickListener().onPreferenceClick(connectionsRow);
            ConnectionsActivity connections = Robolectric.buildActivity(ConnectionsActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            // The New button starts the wizard, which is built from that started intent.
            connections.newButton.performClick();
            WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class,
                    shadowOf(connections).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            ListView targets = ((WizardTargetsFragment) wizard.findCurrentFragment()).getView()
                    .findViewById(R.id.fragment_wizard__targets_listview);
            // Looks up the position of MICROSOFT_OFFICE in the adapter's target list instead of
            // hard-coding it, so the click hits that entry whatever the order. A null view is
            // passed because only the position and id are used here.
            int office = ((TargetsAdapter) targets.getAdapter()).targets.indexOf(TargetType.MICROSOFT_OFFICE);
            targets.performItemClick(null, office, office);
            ShadowLooper.idleMainLooper();
            ((PairAddinFragment) wizard.findCurrentFragment()).enterCodeButton.performClick();
            ShadowLooper.idleMainLooper();
            EnterCodeFragment code = (EnterCodeFragment) wizard.findCurrentFragment();
            // The code registered for the add-in above.
            code.codeField.setText("7C3A91F0");
            code.nextButton.performClick();
            // Waits up to 100 rounds of 100 ms, about 10 s, for the wizard to finish after
            // pairing. The loop only bounds the wait and asserts nothing itself.
            for (int i = 0; i < 100 && !wizard.isFinishing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }

            // back on the scan page, with the default settings
            controller.restart().start().resume();
            // The scan view is restarted, started and resumed before the scan, as when the user
            // returns to it.
            app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                    new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, "4006381333931", "")));
            // newIntent hands the scan to the running scan view, as a hardware scanner does while
            // the view is open.
            controller.newIntent(new Intent(application, ScanViewActivity.class).putExtra(ScanViewActivity.scanDataExtra,
                    ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload)));
            // the add-in's feedback opens the history detail of the scan, which lists it with the scan's row
            RecyclerView feedback = null;
            // Polls up to about 10 s until the current fragment is a HistoryDetailFragment whose
            // feedback list has at least one child. If it never gets there, feedback stays null
            // and texts(null) returns an empty string, so the check below fails.
            for (int i = 0; i < 100 && (feedback == null || feedback.getChildCount() == 0); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                if (activity.findCurrentFragment() instanceof HistoryDetailFragment)
                    feedback = ((HistoryDetailFragment) activity.findCurrentFragment()).feedbackList;
            }

            // The relay recorded the scan's published message, so the scan did go out through the
            // paired add-in.
            assertTrue(relay.published.get(0).contains("4006381333931"));
            assertTrue(texts(feedback).contains("Stock: 3"));
            // Exactly one send was counted for the rating helper during this scan.
            assertEquals(1, AppRatingHelper.instance.sendCount);
            assertEquals(ConnectionInfoMessage.READY, activity.screenState.cacheState.getState());
        } finally {
            // Stops the relay in finally, so it does not outlive a failed assertion.
            relay.stop(1000);
        }
    }

    /** A scan, as the hardware scanner hands it to the scan view; back on its page or on the response page. */
    private static PageFragment scan(ActivityController<ScanViewActivity> controller, String code) throws Exception {
        app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, code, "")));
        controller.newIntent(new Intent(controller.get(), ScanViewActivity.class).putExtra(ScanViewActivity.scanDataExtra,
                ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload)));
        // Loops while the row is missing or fewer than 10 rounds have passed, and stops early once
        // the response page is showing, up to 100 rounds. For example, if the row is saved in
        // round 3 and no response page appears, the loop still runs to round 10. That gives the
        // response page about 1 s to appear before the caller checks the returned fragment.
        for (int i = 0; i < 100 && (countRows(code) == 0 || i < 10) && !(controller.get().findCurrentFragment() instanceof ScanMessageFragment); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, countRows(code));
        return controller.get().findCurrentFragment();
    }

    /**
     * Polls up to 100 rounds of 100 ms for the connection cache state, then asserts it, so a
     * timeout fails with the state actually reached.
     */
    private static void awaitState(ActivityController<ScanViewActivity> controller, ConnectionInfoMessage state) throws InterruptedException {
        for (int i = 0; i < 100 && controller.get().screenState.cacheState.getState() != state; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(state, controller.get().screenState.cacheState.getState());
    }

    /** Settings, Response, "Show the response" as the user picks it, from the scan view's menu. */
    private static void showResponse(ActivityController<ScanViewActivity> controller, String choice) {
        // Opens the settings from the menu, stops the scan view as the settings cover it, and
        // follows the Response row into PreferencesActivity_Response.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_scan_view_itSettings);
        controller.pause().stop();
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup();
        Preference row = settings.get().findPreference(ScannerPreferences.RESPONSE_DETAIL);
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        ListPreference show = (ListPreference) Robolectric.buildActivity(PreferencesActivity_Response.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get().findPreference(ScannerPreferences.SHOW_RESPONSE_SELECT);
        // The listener must accept the choice, and setValue then stores it, the same order a
        // user's pick takes.
        assertTrue(show.getOnPreferenceChangeListener().onPreferenceChange(show, choice));
        show.setValue(choice);
        // The settings are torn down before the scan view is restarted, started and resumed, so it
        // reads the new choice when it comes back.
        settings.pause().stop().destroy();
        controller.restart().start().resume();
    }

    @Test
    public void theResponsePageShowsAsTheResponseSettingChooses() throws Exception {
        // Port 0 takes any free port on the loopback address, with a backlog of 1. The
        // try-with-resources closes the server on any failure, and the later explicit close leaves
        // this one with no effect.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A synchronized list, because the peer thread appends while the test thread reads it
            // through toString.
            List<String> received = Collections.synchronizedList(new ArrayList<>());
            Thread peer = new Thread(() -> {
                while (!server.isClosed()) PreferencesActivityTest.answer(server, received); // the scan view connects again after the settings
            });
            // A daemon thread, so a peer still blocked on the socket cannot keep the test JVM
            // running.
            peer.setDaemon(true);
            peer.start();
            // the launcher's wizard: a TCP client to the peer on this machine
            WizardActivity wizard = WizardActivityTest.openWizardOn(TargetType.STAND_ALONE);
            WizardSettingsFragment tcp = WizardActivityTest.settingsPageFor(wizard, false);
            // Picks the client option, so the saved connection is a TCP client to the peer's host
            // and port.
            wizard.findViewById(R.id.fragment_wizard__settings_rbClient).performClick();
            tcp.hostNameField.setText("127.0.0.1");
            tcp.portField.setText(String.valueOf(server.getLocalPort()));
            tcp.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            WizardSaveFragment save = (WizardSaveFragment) wizard.findCurrentFragment();
            // The always switch is turned on before saving, and the start button then opens the
            // scan view with this connection.
            save.alwaysSwitch.setChecked(true);
            save.okButton.performClick();
            StartViewActivity start = Robolectric.buildActivity(StartViewActivity.class).setup().get();
            start.findViewById(R.id.fragment_start_view_btStart).performClick();
            // The scan view is built from the intent the start button started, so it opens as the
            // launcher would open it.
            ActivityController<ScanViewActivity> controller = Robolectric.buildActivity(ScanViewActivity.class,
                    shadowOf(start).getNextStartedActivity()).setup();
            // Scans start only once the connection is READY, so the first scan can reach the peer.
            awaitState(controller, ConnectionInfoMessage.READY);

            // On error, the default: a scan that the peer receives keeps the scan page
            scan(controller, "4006381333931");
            // The code reaches the peer asynchronously, so this waits up to about 10 s for it to
            // appear among the received messages.
            for (int i = 0; i < 100 && !received.toString().contains("4006381333931"); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(received.toString().contains("4006381333931"));
            assertFalse(controller.get().findCurrentFragment() instanceof ScanMessageFragment);
            // Always: the response page after a scan, the peer up
            showResponse(controller, "ALWAYS");
            // The scan view reconnects after the settings, so this waits for READY again before
            // the next scan.
            awaitState(controller, ConnectionInfoMessage.READY);
            ((ScanMessageFragment) scan(controller, "4006381333962")).closeButton.performClick();
            ShadowLooper.idleMainLooper();

            // On error again, the peer goes down: once the connection is in error, a scan shows the response page
            showResponse(controller, "ON_ERROR");
            // Closing the server takes the peer down and makes the peer loop's condition false.
            // The scan view's connection then goes to ERROR.
            server.close();
            awaitState(controller, ConnectionInfoMessage.ERROR);
            // The cast fails unless the scan left the response page showing.
            ScanMessageFragment page = (ScanMessageFragment) scan(controller, "4006381333948");
            page.closeButton.performClick();
            ShadowLooper.idleMainLooper();

            // Never: the scan page stays, the peer still down
            showResponse(controller, "NEVER");
            // With NEVER, the scan page stays even though the connection is still in error.
            assertFalse(scan(controller, "4006381333955") instanceof ScanMessageFragment);
        }
    }

    /**
     * Collects the text of every TextView in the view tree, depth first, one per line. A null view
     * or a view with no text gives an empty string.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void cameraScanOfButtonOneLandsInTheHistoryAtOnce() throws Exception {
        // Camera permission is granted up front, so button 1 starts the capture activity instead
        // of asking for permission.
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<ScanViewActivity> scanView = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup();
        ScanViewActivity activity = scanView.get();

        ((app.scan2.ScanResultFragment) activity.findCurrentFragment()).softwareButton1.performClick();
        // Drains the looper so the click's handling has started the capture activity before its
        // intent is read.
        ShadowLooper.idleMainLooper();

        // button 1 scans with the internal (ZXing) camera scanner unless set otherwise; it covers the scan view
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivityV2.class.getName(), started.getComponent().getClassName());
        // Stops the scan view as the capture screen covers it.
        scanView.pause().stop();
        CaptureActivityV2 capture = CaptureActivityV2Test.openCapture(started);
        // Shows the capture screen a frame at its preview size that carries the CODE_128 code
        // BOX-0042, so it decodes that code and sets its result.
        CaptureActivityV2Test.showFrame(capture, CaptureActivityV2Test.frameWithCode(
                capture.cameraManager.previewSize, "BOX-0042", BarcodeFormat.CODE_128));

        // the system starts the scan view again, hands it the result, then resumes it
        scanView.restart();
        // The result is delivered between restart and resume, the order the system uses for an
        // activity result, so it arrives before the scan view resumes.
        shadowOf(activity).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        scanView.resume();
        for (int i = 0; i < 50 && countRows("BOX-0042") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, countRows("BOX-0042"));
    }

    @Test
    public void typedInputIsSavedLikeAScan() throws Exception {
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();

        // The manual input button's scan opens the manual input dialog. Draining the looper
        // attaches the dialog so it can be found by its tag.
        activity.navigator.startScan(app.hardware.ViewType.SCANNER_VIEW, ScanButton.ManualInputButton, null);
        ShadowLooper.idleMainLooper();
        app.scan2.ManualInputDialog dialog = (app.scan2.ManualInputDialog)
                activity.getSupportFragmentManager().findFragmentByTag("manual_input_dialog");
        dialog.inputField.setText("typed 42");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the positive button's handling runs before the history polling
        // starts.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && countRows("typed 42") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, countRows("typed 42"));
    }

    @Test
    public void saveErrorMessageLinksToTheHistorySettings() {
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();

        // A save error caused by too many unsent entries, which the scan view shows as a message
        // page.
        activity.showSaveError(new HistoryError(HistoryStatus.CANNOT_SAVE_DATA, HistoryErrorCause.TOO_MANY_UNSENT));
        ShadowLooper.idleMainLooper();
        ScanMessageFragment page = (ScanMessageFragment) activity.findCurrentFragment();
        // Calls the web view client's URL handler directly with the app link. Returning true means
        // the app handled the link itself instead of loading it.
        boolean handled = shadowOf(page.messageWebView).getWebViewClient()
                .shouldOverrideUrlLoading(page.messageWebView, "app://HISTORY_SETTINGS");

        assertTrue(handled);
        assertEquals(PreferencesActivity_History.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The scan view with the standard inventory form as its page. */
    private ScanViewActivity openInventoryForm() {
        // commit writes synchronously, so the activity built next already sees the STANDARD type
        // and the form_inventory name when it picks its page.
        android.preference.PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(ScannerPreferences.INPUTFORM_TYPE, "STANDARD")
                .putString(ScannerPreferences.INPUTFORM_NAME, "form_inventory").commit();
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void webFormPageSubmitsItsDataToTheHistory() throws Exception {
        ScanViewActivity activity = openInventoryForm();

        ScanViewEditFormFragment page = (ScanViewEditFormFragment) activity.findCurrentFragment();
        // The form page loads a local index.html into its web view.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/index.html"));
        // The bridge is the object registered on the web view under the name Android, the same one
        // the page's script calls.
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        // The first argument is the form's JSON field list, the second is the summary the history
        // row is stored with, so the row is looked up by "qty 7".
        bridge.submit("[{\"type\":\"text/plain\",\"name\":\"qty\",\"value\":\"7\"}]", "qty 7", "");
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && countRows("qty 7") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, countRows("qty 7"));
    }

    @Test
    public void webFormPageAskingForAnActionOrFeedbackTheAppDoesNotKnowIsIgnored() {
        ScanViewActivity activity = openInventoryForm();

        ScanViewEditFormFragment page = (ScanViewEditFormFragment) activity.findCurrentFragment();
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        bridge.performAction("print");
        // Neither the action "print" nor the feedback "beep" is one the bridge knows.
        bridge.makeFeedback("beep", "");
        ShadowLooper.idleMainLooper();

        // The same page is still current and the activity is not finishing, so the unknown
        // requests were ignored without navigating away or crashing.
        assertTrue(activity.findCurrentFragment() == page);
        assertFalse(activity.isFinishing());
    }

    /** Counts released tone generators; the framework's release is native and does nothing here. */
    @Implements(ToneGenerator.class)
    public static class CountingToneGenerator extends ShadowToneGenerator {
        /**
         * Static, so it counts across every tone generator the app creates. The test resets it
         * first.
         */
        static int released;

        @Implementation
        protected void release() {
            // Counts each release call instead of calling into native code.
            released++;
        }
    }

    @Test
    @Config(shadows = CountingToneGenerator.class)
    public void webFormPageFeedbackSoundsReleaseTheirToneGeneratorsOnceTheyHavePlayed() {
        CountingToneGenerator.released = 0;
        ScanViewActivity activity = openInventoryForm();

        ScanViewEditFormFragment page = (ScanViewEditFormFragment) activity.findCurrentFragment();
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        bridge.makeFeedback("successSound", "");
        bridge.makeFeedback("failureSound", "");
        // Advances the main looper's clock by one second, so releases scheduled for after the
        // sounds have played get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // One release for each of the two sounds, so neither tone generator is left unreleased and
        // neither is released twice.
        assertEquals(2, CountingToneGenerator.released);
    }

    @Test
    public void demoNagHoldsBackTheScanWhenItsCountRunsOutWhileUnpaid() throws Exception {
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();
        // A jammer counter of 0 is the case in which the demo nag appears on the next scan while
        // the app is unpaid.
        activity.appConfig.jammerState.counter = 0;
        app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.UNKNOWN,
                new ScanData(new ScanResultData(ScanResultDataType.TEXT, "held back", "")));

        // showResult is called directly with a hardware scan, as if it came from the scanner.
        activity.showResult(ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload));
        ShadowLooper.idleMainLooper();

        assertEquals(DemoJammerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The scan is kept as the screen's current record but is not saved, so no history row
        // exists yet.
        assertEquals("held back", activity.screenState.scanRecord.summary);
        assertEquals(0, countRows("held back"));

        // paid, set by the test alone: a licence valid for a day ends the demo, nag and hold-back
        FreshStart.awaitLicenceWork();
        BillingManager.instance.getLicenseInfo().expiration = System.currentTimeMillis() + 86400000L;
        // The counter is set back to 0, so this scan meets the same jammer state and only the
        // licence differs.
        activity.appConfig.jammerState.counter = 0;
        payload = new app.scan3.ScanResult(ScanResultType.UNKNOWN,
                new ScanData(new ScanResultData(ScanResultDataType.TEXT, "let through", "")));

        activity.showResult(ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload));
        ShadowLooper.idleMainLooper();

        // With a valid licence, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 50 && countRows("let through") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, countRows("let through"));
    }

    @Test
    public void optionsMenuOpensTheSettingsTheFormListAndTheManualInput() {
        ActivityController<ScanViewActivity> controller = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup();
        ScanViewActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.activity_scan_view__toolbar)).getMenu();
        // The toolbar menu has three items, and the result page sets which of them are visible.
        assertEquals(3, menu.size());
        // the result page hides the forms item and shows manual input while it is enabled
        assertFalse(menu.findItem(R.id.menu_scan_view_itForms).isVisible());
        assertTrue(menu.findItem(R.id.menu_scan_view_itManualInput).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itSettings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // The extra's default here is true, so a false result means the intent carries the extra
        // set to false.
        assertFalse(settings.getBooleanExtra(PreferencesActivity.restrictToScannerSettingsExtra, true));

        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itManualInput);
        ShadowLooper.idleMainLooper();
        // Manual input opens its dialog fragment on the scan view instead of starting an activity.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("manual_input_dialog"));

        // a web form chosen meanwhile brings its page, which shows the forms item
        android.preference.PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(ScannerPreferences.INPUTFORM_TYPE, "STANDARD")
                .putString(ScannerPreferences.INPUTFORM_NAME, "form_inventory").commit();
        // Pausing and resuming makes the scan view read the form preferences again and switch to
        // the form page.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.menu_scan_view_itForms).isVisible());
        assertFalse(menu.findItem(R.id.menu_scan_view_itManualInput).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itForms);
        assertEquals(InputFormsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Storing the encoded password in the lock preferences locks the settings.
        LockConfig lock = AppConfiguration.getInstance().lockConfig;
        lock.prefs.putString(lock.encode("1234"), lock.key);
        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itSettings);
        ShadowLooper.idleMainLooper();
        // While the settings are locked, the settings item starts nothing and shows the password
        // dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("config_password_dialog"));
    }
}
