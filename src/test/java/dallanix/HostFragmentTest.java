/*
 * Reaches the relay-server page by the user's route: the settings item of ScanViewActivity's menu,
 * then the host preference of PreferencesActivity, then HostActivity. Each activity is built from
 * the intent its predecessor started. While unpaid, choosing spinner position 2 must show the
 * productive-only dialog, and OK must leave the session on the default server. When paid, by
 * pushing BillingManager's licence expiration a day ahead, OK must store the typed host and port,
 * read back through AppConfiguration.createSession.
 */
package dallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.license2.BillingManager;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import session.HostConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import start.FreshStart;

/**
 * The relay-server page, opened on a fresh install from the scan view's menu through the settings:
 * it opens on the default server; a custom server needs the productive version (the store answers
 * unpaid, so it is refused with the "productive only" dialog); once paid, OK stores the custom host.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFragmentTest {

    @Before
    public void bindHistoryService() {
        // FreshStart.bindHistoryService runs before each test, ahead of building ScanViewActivity.
        FreshStart.bindHistoryService();
    }

    private static HostFragment openFromTheScanView() {
        ScanViewActivity scanView = Robolectric.buildActivity(ScanViewActivity.class).setup().get();
        shadowOf(scanView).clickMenuItem(R.id.menu_scan_view_itSettings);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(scanView).getNextStartedActivity()).setup().get();
        // This is the framework android.preference API, looked up on the activity by the
        // ScannerPreferences.HOST_PORT key.
        Preference host = settings.findPreference(ScannerPreferences.HOST_PORT);
        host.getOnPreferenceClickListener().onPreferenceClick(host);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The idle runs work posted while HostActivity was set up before its fragment is looked up
        // in activity_host__fragmentContainer.
        ShadowLooper.idleMainLooper();
        return (HostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_host__fragmentContainer);
    }

    @Test
    public void freshInstallOpensOnTheDefaultServerAndRefusesCustomWhileUnpaid() {
        HostFragment page = openFromTheScanView();
        HostActivity activity = (HostActivity) page.getActivity();
        // The spinner's items are HostType values, and the page opens with DEFAULT selected.
        assertEquals(HostType.DEFAULT, page.mHostSpinner.getSelectedItem());

        // Position 2 is the entry these tests treat as the custom server.
        page.mHostSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bluescanner_purchase_utilities_productive_only),
                shadowOf(dialog).getTitle().toString());
        // After the refusal the activity's host state stays DEFAULT.
        assertEquals(HostType.DEFAULT, activity.hostState.hostType);
        page.mOkButton.performClick();
        HostConfig host = AppConfiguration.getInstance().createSession();
        // findByServer maps the stored port and host name back to a HostType, so this checks that
        // the saved server is still the default one.
        assertEquals(HostType.DEFAULT, HostType.findByServer(host.getPort(), host.getHostName()));
    }

    @Test
    public void okStoresThePaidCustomServer() throws Exception {
        HostFragment page = openFromTheScanView();
        // paid, set by the test alone: a licence valid for a day, once the licence work has settled
        FreshStart.awaitLicenceWork();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day from now.
        BillingManager.instance.getLicenseInfo().expiration = System.currentTimeMillis() + 86400000L;
        page.mHostSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        page.mHostNameEdit.setText("ws://127.0.0.1");
        page.mPortEdit.setText("8080");
        page.mOkButton.performClick();

        // OK both stores the server and finishes the host activity.
        assertTrue(page.getActivity().isFinishing());
        HostConfig host = AppConfiguration.getInstance().createSession();
        assertEquals("ws://127.0.0.1", host.getHostName());
        assertEquals(8080, host.getPort());
    }
}
