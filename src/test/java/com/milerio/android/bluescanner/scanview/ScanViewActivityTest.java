package com.milerio.android.bluescanner.scanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;
import app.db.job.DbManager;
import app.hardware.ScanButton;
import app.license2.BillingManager;
import app.hardware.ScanResult;
import app.hardware.ScannerType;
import app.config.ScannerPreferences;
import app.scan2.JsBridge;
import app.scan2.ScanMessageFragment;
import app.scan2.ScanViewEditFormFragment;
import app.scan3.ScanData;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;

import com.milerio.android.bluescanner.demojammer.DemoJammerActivity;
import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    public void softwareButtonStartsTheScannerOfItsSetting() {
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(application, ScanViewActivity.class)).setup().get();

        ((app.scan2.ScanResultFragment) activity.findCurrentFragment()).softwareButton1.performClick();
        ShadowLooper.idleMainLooper();

        // button 1 scans with the internal (ZXing) camera scanner unless set otherwise
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivityV2.class.getName(), started.getComponent().getClassName());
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
}
