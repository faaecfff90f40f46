/*
 * Robolectric tests of the start screen, each building StartViewActivity through setup and then
 * reading the intents it started from its shadow's queue. The first start of the screen queues
 * What's new, so a test that then clicks Start must take that intent off the queue before it looks
 * for the intent the click starts. The ASK_FOR_SETTINGS flag, written through the AppConfiguration
 * singleton, decides whether Start opens the wizard or the scan view. The last test confirms
 * What's new and then expects a new start screen to start nothing.
 */
package com.milerio.android.bluescanner.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.milerio.android.activity.WhatsNewActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen, under the manifest's Application. */
@RunWith(RobolectricTestRunner.class)
public class StartViewActivityTest {

    @Test
    public void startOpensTheWizardUntilTheSettingsAreDone() {
        StartViewActivity activity = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        // getNextStartedActivity removes the oldest queued intent, so without this call the
        // assertion at the click below would receive What's new instead of the wizard.
        shadowOf(activity).getNextStartedActivity(); // What's new
        Button start = activity.findViewById(R.id.fragment_start_view_btStart);
        // the Office app's label has a second line
        assertEquals(activity.getString(R.string.fragment_start_view_btStart_label) + "\n"
                + activity.getString(R.string.fragment_start_view_btStart_label_line2), start.getText().toString());
        // The settings still ask to be done here, so the test expects the click to open the
        // wizard.
        start.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());

        // The value comes before the key in putBoolean; false makes the next click skip the
        // wizard.
        AppConfiguration.getInstance().prefs.putBoolean(false, ScannerPreferences.ASK_FOR_SETTINGS);
        activity.findViewById(R.id.fragment_start_view_btStart).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanViewActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals compares the whole flag int, so the scan view must be started with exactly
        // these two flags and no others; together they clear the existing task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void buyShowsWhileUnlicensedAndBackExitsOnTheSecondPress() {
        StartViewActivity activity = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        // the store answers unpaid here
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_start_view_btBuy).getVisibility());

        // The first press only arms the exit and leaves the screen open; the second press finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatsNewAsksForTheTermsOnceAndOkNeedsBothBoxes() {
        StartViewActivity start = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        Intent whatsNew = shadowOf(start).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());

        // The What's new screen is built from the very intent the start screen queued, so it
        // receives the same extras.
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        Button ok = activity.findViewById(R.id.wn_btnOk);
        assertFalse(ok.isEnabled());
        ((CheckBox) activity.findViewById(R.id.wn_cbTos)).setChecked(true);
        // Checking only the terms box is not enough: OK stays disabled until the privacy box is
        // checked too.
        assertFalse(ok.isEnabled());
        ((CheckBox) activity.findViewById(R.id.wn_cbPrivacy)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(activity.isFinishing());

        // A second start screen after the confirmation is expected to start nothing, so What's new
        // is not shown again.
        StartViewActivity again = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
