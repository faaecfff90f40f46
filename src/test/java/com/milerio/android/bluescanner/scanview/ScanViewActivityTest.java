package com.milerio.android.bluescanner.scanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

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
import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;
import com.milerio.android.zxing.activity.CaptureActivityV2;
import com.milerio.android.zxing.activity.CaptureActivityV2Test;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The scan screen takes a scan handed to it, saves it to the history and shows the response page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanViewActivityTest {

    private Application application;

    @Before
    public void bindHistoryService() {
        application = RuntimeEnvironment.getApplication();
        // the system hands a bound client the service's own binder
        HistoryLocalService service = Robolectric.buildService(HistoryLocalService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, HistoryLocalService.class), service.onBind(new Intent()));
    }


    private static int countRows(String summary) {
        try (Cursor cursor = DbManager.getInstance().getDatabase()
                .rawQuery("SELECT COUNT(*) FROM T_DATA WHERE DATA_SUMMARY = ?", new String[] {summary})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void scanDataExtraIsSavedToTheHistory() throws Exception {
        app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.BARCODE,
                new ScanData(new ScanResultData(ScanResultDataType.BARCODE_EAN_13, "4006381333931", "")));
        ScanResult result = ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload);
        Intent intent = new Intent(application, ScanViewActivity.class).putExtra(ScanViewActivity.scanDataExtra, result);

        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && !(activity.findCurrentFragment() instanceof ScanMessageFragment); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, countRows("4006381333931"));
        assertTrue(activity.findCurrentFragment() instanceof ScanMessageFragment);
    }

    @Test
    public void cameraScanOfButtonOneLandsInTheHistoryAtOnce() throws Exception {
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<ScanViewActivity> scanView = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup();
        ScanViewActivity activity = scanView.get();

        ((app.scan2.ScanResultFragment) activity.findCurrentFragment()).softwareButton1.performClick();
        ShadowLooper.idleMainLooper();

        // button 1 scans with the internal (ZXing) camera scanner unless set otherwise; it covers the scan view
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivityV2.class.getName(), started.getComponent().getClassName());
        scanView.pause().stop();
        CaptureActivityV2 capture = CaptureActivityV2Test.openCapture(started);
        CaptureActivityV2Test.showFrame(capture, CaptureActivityV2Test.frameWithCode(
                capture.cameraManager.previewSize, "BOX-0042", BarcodeFormat.CODE_128));

        // the system starts the scan view again, hands it the result, then resumes it
        scanView.restart();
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

        activity.navigator.startScan(app.hardware.ViewType.SCANNER_VIEW, ScanButton.ManualInputButton, null);
        ShadowLooper.idleMainLooper();
        app.scan2.ManualInputDialog dialog = (app.scan2.ManualInputDialog)
                activity.getSupportFragmentManager().findFragmentByTag("manual_input_dialog");
        dialog.inputField.setText("typed 42");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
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

        activity.showSaveError(new HistoryError(HistoryStatus.CANNOT_SAVE_DATA, HistoryErrorCause.TOO_MANY_UNSENT));
        ShadowLooper.idleMainLooper();
        ScanMessageFragment page = (ScanMessageFragment) activity.findCurrentFragment();
        boolean handled = shadowOf(page.messageWebView).getWebViewClient()
                .shouldOverrideUrlLoading(page.messageWebView, "app://HISTORY_SETTINGS");

        assertTrue(handled);
        assertEquals(PreferencesActivity_History.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webFormPageSubmitsItsDataToTheHistory() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(ScannerPreferences.INPUTFORM_TYPE, "STANDARD")
                .putString(ScannerPreferences.INPUTFORM_NAME, "form_inventory").commit();
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        ScanViewEditFormFragment page = (ScanViewEditFormFragment) activity.findCurrentFragment();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/index.html"));
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        bridge.submit("[{\"type\":\"text/plain\",\"name\":\"qty\",\"value\":\"7\"}]", "qty 7", "");
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && countRows("qty 7") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, countRows("qty 7"));
    }

    @Test
    public void demoNagHoldsBackTheScanWhenItsCountRunsOutWhileUnpaid() throws Exception {
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();
        activity.appConfig.jammerState.counter = 0;
        app.scan3.ScanResult payload = new app.scan3.ScanResult(ScanResultType.UNKNOWN,
                new ScanData(new ScanResultData(ScanResultDataType.TEXT, "held back", "")));

        activity.showResult(ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload));
        ShadowLooper.idleMainLooper();

        assertEquals(DemoJammerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("held back", activity.screenState.scanRecord.summary);
        assertEquals(0, countRows("held back"));

        // paid, set by the test alone: a licence valid for a day ends the demo, nag and hold-back
        BillingManager.instance.getLicenseInfo().expiration = System.currentTimeMillis() + 86400000L;
        activity.appConfig.jammerState.counter = 0;
        payload = new app.scan3.ScanResult(ScanResultType.UNKNOWN,
                new ScanData(new ScanResultData(ScanResultDataType.TEXT, "let through", "")));

        activity.showResult(ScanResult.create(ScannerType.HARDWARE, ScanButton.HardwareButton, payload));
        ShadowLooper.idleMainLooper();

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
        assertEquals(3, menu.size());
        // the result page hides the forms item and shows manual input while it is enabled
        assertFalse(menu.findItem(R.id.menu_scan_view_itForms).isVisible());
        assertTrue(menu.findItem(R.id.menu_scan_view_itManualInput).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itSettings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra(PreferencesActivity.restrictToScannerSettingsExtra, true));

        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itManualInput);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("manual_input_dialog"));

        // a web form chosen meanwhile brings its page, which shows the forms item
        android.preference.PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(ScannerPreferences.INPUTFORM_TYPE, "STANDARD")
                .putString(ScannerPreferences.INPUTFORM_NAME, "form_inventory").commit();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.menu_scan_view_itForms).isVisible());
        assertFalse(menu.findItem(R.id.menu_scan_view_itManualInput).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itForms);
        assertEquals(InputFormsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        LockConfig lock = AppConfiguration.getInstance().lockConfig;
        lock.prefs.putString(lock.encode("1234"), lock.key);
        shadowOf(activity).clickMenuItem(R.id.menu_scan_view_itSettings);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("config_password_dialog"));
    }
}
