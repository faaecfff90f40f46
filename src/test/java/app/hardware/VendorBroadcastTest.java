package app.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A scan that a vendor scan service broadcasts while another screen of the app is in front opens
 * the scan screen with the result (the app's own Application starts the hardware scanners).
 * The Unitech service reaches the manifest receiver; DataWedge the receivers the Zebra scanner registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VendorBroadcastTest {


    @Test
    public void unitechScanOpensScanScreenWithResult() {
        Robolectric.buildActivity(Activity.class).setup();
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "4006381333931"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        ScanResult result = started.getParcelableExtra(ScanViewActivity.scanDataExtra);
        assertEquals(ScannerType.HARDWARE, result.device);
        assertEquals("4006381333931", result.data.data[0].results[0].value);
    }

    @Test
    public void dataWedgeScanOpensScanScreenWithResult() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo dataWedge = new android.content.pm.PackageInfo();
        dataWedge.packageName = "com.symbol.datawedge";
        Shadows.shadowOf(app.getPackageManager()).installPackage(dataWedge);
        // on a Zebra device the application finds DataWedge at its start
        HardwareScanners scanners = new HardwareScanners((TApplicationBase) app);
        HardwareScanners.instance = scanners;
        Robolectric.buildActivity(Activity.class).setup();
        scanners.startReceiving();

        app.sendBroadcast(new Intent("milerio.zebra.action").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.data_string", "ZEBRA-1"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(ScannerHardware.ZEBRA_DATAWEDGE, scanners.hardwareType);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        ScanResult result = started.getParcelableExtra(ScanViewActivity.scanDataExtra);
        assertEquals("ZEBRA-1", result.data.data[0].results[0].value);
    }
}
