/*
 * Checks the global scan key from end to end under Robolectric. A HotkeyMonitoringService is
 * created first, then the settings screen is built, and chooseGlobalScanKey picks a key through
 * the preference's dialog the way a user would. The test feeds key-down events straight to the
 * service's onKeyEvent and reads the application's queue of started activities to see whether the
 * scan screen was launched. Changing the key again while the same service keeps running checks
 * that the new choice takes effect and the old key stops working.
 */
package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.Spinner;

import app.contents.ContentsEntry;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import start.FreshStart;


/** The global scan key chosen in the settings, pressed in any app, opens the scan screen with a scan request. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HotkeyMonitoringServiceTest {


    /** Settings → Global scan key → the key's entry → OK. */
    private static void chooseGlobalScanKey(PreferencesActivity settings, int keyCode) {
        // The root adapter lists the screen's rows in display order, and the loop finds the global
        // scan key row by identity; if that preference were not on the screen the loop would walk
        // past the end and fail there.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        int row = 0;
        while (rows.getItem(row) != settings.globalScanKeyPreference) {
            row++;
        }
        // Clicking the row through the list view opens the preference's dialog as a tap would; the
        // row index serves as both position and id.
        settings.getListView().performItemClick(null, row, row);
        AlertDialog dialog = (AlertDialog) settings.globalScanKeyPreference.getDialog();
        Spinner keys = dialog.findViewById(R.id.preference_dialog_globalscankey_spinner);
        int entry = 0;
        // Spinner entries are ContentsEntry objects whose value holds the key code as a decimal
        // string, so KEYCODE_F5 is found by comparing against String.valueOf(keyCode).
        while (!String.valueOf(keyCode).equals(((ContentsEntry) keys.getItemAtPosition(entry)).value)) {
            entry++;
        }
        keys.setSelection(entry);
        // OK stores the choice, and idling the main looper runs the work the click posted, so the
        // key is saved before the test sends any events.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void globalScanKeyChosenInTheSettingsStartsAScanOnTheScanScreen() {
        Application application = RuntimeEnvironment.getApplication();
        HotkeyMonitoringService service = Robolectric.buildService(HotkeyMonitoringService.class).create().get();
        FreshStart.bindHistoryService();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        chooseGlobalScanKey(settings, KeyEvent.KEYCODE_F5);

        // A key other than the chosen one returns false (the event is not consumed), and the next
        // line checks that no activity was queued for it.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F6)));
        assertNull(shadowOf(application).getNextStartedActivity());
        // True here means the service consumed the chosen key.
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5)));

        // getNextStartedActivity removes the intent it returns from the queue, so each later check
        // sees only launches made after this one.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        // The default of false makes the assertion fail if the scan request extra is missing.
        assertTrue(started.getBooleanExtra(ScanViewActivity.startScanExtra, false));

        // Picking F7 on the same settings screen: F7 now launches the scan screen, while F5 is not
        // consumed and queues nothing.
        chooseGlobalScanKey(settings, KeyEvent.KEYCODE_F7);
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7)));
        assertEquals(ScanViewActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5)));
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
