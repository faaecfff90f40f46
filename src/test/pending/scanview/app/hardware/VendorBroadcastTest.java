package app.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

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
}
