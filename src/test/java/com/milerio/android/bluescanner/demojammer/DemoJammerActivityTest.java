/*
 * Walks the unlicensed path. DemoJammerActivity starts with a one-second wait extra and shows a
 * DemoJammerDialog whose positive button stays disabled until the wait has passed. Its neutral
 * button finishes the activity with RESULT_CANCELED and starts IabListActivity. The store list is
 * then built from that intent, and the test polls BillingManager's moas until it stops processing
 * before it checks for the empty-list text and that the productive version is not purchased.
 * Looper time is advanced with idle-for-duration calls, so the waits cost no real time except the
 * final sleep.
 */
package com.milerio.android.bluescanner.demojammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.jammer.DemoJammerDialog;
import app.license2.BillingManager;

/**
 * While unlicensed, the demo nag holds the user for its wait time; its buy button opens the store
 * list, where the store (none on this machine) sells nothing: the app stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DemoJammerActivityTest {

    @Test
    public void nagWaitsThenBuyOpensTheStoreWhichAnswersUnpaid() throws Exception {
        // The 1000 ms wait pairs with the 1500 ms idle below: right after setup the button is
        // still off, and once the clock passes the wait it is on.
        Intent nag = new Intent(RuntimeEnvironment.getApplication(), DemoJammerActivity.class)
                .putExtra(DemoJammerActivity.WAIT_TIME_KEY, 1000);
        DemoJammerActivity activity = Robolectric.buildActivity(DemoJammerActivity.class, nag).setup().get();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up by its fragment tag only after the looper has idled, since the
        // fragment transaction is run from the looper.
        DemoJammerDialog dialog = (DemoJammerDialog) activity.getFragmentManager().findFragmentByTag("demo_jammer_dialog");
        AlertDialog alert = dialog.alertDialog;
        assertFalse(alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Advances the looper clock by 1.5 s, 500 ms past the 1000 ms wait, so the step that
        // enables OK has run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The store intent is taken from the application's queue of started activities, not from
        // the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IabListActivity.class.getName(), store.getComponent().getClassName());

        IabListActivity list = Robolectric.buildActivity(IabListActivity.class, store).setup().get();
        // Polls at most 100 times with 50 ms of looper time each, up to 5 s of simulated time, and
        // stops early once the billing query no longer reports processing.
        for (int i = 0; i < 100 && BillingManager.instance.moas.isProcessing(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // One more idle runs the list updates posted when the query ended.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.findViewById(R.id.commons_billing_activity_tvListEmpty).getVisibility());
        assertFalse(BillingManager.instance.getLicenseInfo().productiveVersion.isPurchased());
        // the store list shows its error text from a timer 50 ms later: let it land in this test
        Thread.sleep(200);
        // The 200 ms sleep is four times the 50 ms timer delay; idling then delivers what the
        // timer posted to the main thread.
        ShadowLooper.idleMainLooper();
    }
}
