package dallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import app.config.AppConfiguration;
import app.license2.BillingManager;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;
import session.HostConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The relay-server page: a custom server needs the productive version (the store answers unpaid,
 * so it is refused with the "productive only" dialog); once paid, OK stores the custom host.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFragmentTest {


    private static HostFragment open(HostActivity activity) {
        ShadowLooper.idleMainLooper();
        return (HostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_host__fragmentContainer);
    }

    @Test
    public void customServerIsRefusedWhileUnpaid() {
        // the default relay server is set
        HostConfig host = AppConfiguration.getInstance().createSession();
        host.initialize();
        host.setHostName(HostType.DEFAULT.getHostName());
        host.setPort(HostType.DEFAULT.getPort());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostFragment page = open(activity);
        page.mHostSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bluescanner_purchase_utilities_productive_only),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals(HostType.DEFAULT, activity.hostState.hostType);
    }

    @Test
    public void okStoresThePaidCustomServer() {
        // paid, set by the test alone: a licence valid for a day
        BillingManager.instance.getLicenseInfo().expiration = System.currentTimeMillis() + 86400000L;
        // the settings screen that opens this page has stored the default connection
        AppConfiguration.getInstance().createSession().initialize();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostFragment page = open(activity);
        page.mHostSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        page.mHostNameEdit.setText("ws://127.0.0.1");
        page.mPortEdit.setText("8080");
        page.mOkButton.performClick();

        assertTrue(activity.isFinishing());
        HostConfig host = AppConfiguration.getInstance().createSession();
        assertEquals("ws://127.0.0.1", host.getHostName());
        assertEquals(8080, host.getPort());
    }
}
