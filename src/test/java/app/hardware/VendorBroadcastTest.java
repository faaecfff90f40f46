/*
 * Tests that a scan broadcast by a vendor scan service ends with the scan screen started and a
 * HARDWARE ScanResult in its intent. The first two tests check the same outcome by two routes. One
 * is a real broadcast delivered to the manifest receiver when the main looper idles, and the other
 * is a direct onReceive call on the scanner receiver. The third installs the vendor's service
 * package before the lazily loaded Application exists and starts the process lifecycle so the
 * scanner registers its receivers. It then follows one broadcast scan through the scan view's
 * response page, into the history table and back to the result page.
 */
package app.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.db.job.DbManager;
import app.scan2.ScanMessageFragment;
import app.scan2.ScanResultFragment;

import com.milerio.android.bluescanner.scanner.unitech.UnitechScanner;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.android.bluescanner.start.StartViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import start.FreshStart;

/**
 * A scan that a vendor scan service broadcasts while another screen of the app is in front opens
 * the scan screen with the result (the app's own Application starts the hardware scanners).
 * The Unitech service reaches the manifest receiver; DataWedge the receivers the Zebra scanner registers
 * when the process lifecycle resumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VendorBroadcastTest {


    @Test
    public void unitechScanOpensScanScreenWithResult() {
        // A resumed plain activity puts a screen of the app in front when the broadcast arrives.
        Robolectric.buildActivity(Activity.class).setup();
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "4006381333931"));
        // sendBroadcast only queues delivery. Idling the main looper runs the receiver, which
        // starts the scan screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // getNextStartedActivity gives null when nothing was started, hence the non-null check
        // first.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        ScanResult result = started.getParcelableExtra(ScanViewActivity.scanDataExtra);
        assertEquals(ScannerType.HARDWARE, result.device);
        // The scanned text is the value of the first result of the first ScanData in the parcelled
        // result.
        assertEquals("4006381333931", result.data.data[0].results[0].value);
    }

    @Test
    public void unitechScannerReceiverOpensScanScreenWithResult() {
        Robolectric.buildActivity(Activity.class).setup();
        Application app = RuntimeEnvironment.getApplication();

        // Calling onReceive directly skips broadcast dispatch, so the activity is already recorded
        // without idling the looper.
        new UnitechScanner().onReceive(app, new Intent("unitech.scanservice.data").putExtra("text", "4006381333931"));

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        ScanResult result = started.getParcelableExtra(ScanViewActivity.scanDataExtra);
        assertEquals("4006381333931", result.data.data[0].results[0].value);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void dataWedgeScanShowsInTheScanViewAndLandsInTheHistory() throws Exception {
        // a Zebra device: DataWedge is installed when the app starts
        PackageInfo dataWedge = new PackageInfo();
        dataWedge.packageName = "com.symbol.datawedge";
        // The Application is not created yet under lazy loading, so the package is installed
        // through the system context's package manager. The app then sees the package when it
        // starts.
        Context device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        Shadows.shadowOf(device.getPackageManager()).installPackage(dataWedge);
        Application app = RuntimeEnvironment.getApplication();
        FreshStart.startProcessLifecycle(app);
        FreshStart.bindHistoryService();
        Robolectric.buildActivity(StartViewActivity.class).setup();
        // A first run also starts the What's new screen. Clearing the queue leaves the scan view
        // as the next started activity.
        Shadows.shadowOf(app).clearNextStartedActivities(); // What's new

        // The action and the default category must match the receivers' filters, and the extra
        // carries the scanned string.
        app.sendBroadcast(new Intent("milerio.zebra.action").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.data_string", "ZEBRA-1"));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        // the response page after every scan, as Settings, Response, "Show the response" sets it
        AppConfiguration.getInstance().prefs.putString("ALWAYS", ScannerPreferences.SHOW_RESPONSE_SELECT);
        // Building the scan view from the started intent hands it the broadcast scan.
        ScanViewActivity scanView = Robolectric.buildActivity(ScanViewActivity.class, started).setup().get();
        // Saving the scan and showing the response happen asynchronously, so the loop polls up to
        // 50 times at 100 ms until the response page is current.
        for (int i = 0; i < 50 && !(scanView.findCurrentFragment() instanceof ScanMessageFragment); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        // Exactly one history row whose summary is the scanned string proves the scan was stored
        // once.
        try (Cursor rows = DbManager.getInstance().getDatabase()
                .rawQuery("SELECT COUNT(*) FROM T_DATA WHERE DATA_SUMMARY = ?", new String[] {"ZEBRA-1"})) {
            rows.moveToFirst();
            assertEquals(1, rows.getInt(0));
        }
        // the response page closes onto the scan's data
        ((ScanMessageFragment) scanView.findCurrentFragment()).closeButton.performClick();
        ShadowLooper.idleMainLooper();
        TextView data = ((ScanResultFragment) scanView.findCurrentFragment()).scanDataView;
        assertTrue(data.isShown());
        // The result page starts with the scanned string followed by a line break.
        assertTrue(data.getText().toString().startsWith("ZEBRA-1\n"));
    }
}
