/*
 * Checks the two-step pick of a spreadsheet and then one of its sheets. Setup registers a Google
 * account and points both static root URLs of SheetsDriveProvider at a GoogleApisStandIn instance.
 * It then signs the shared DriveService in if it is not already signed in; teardown stops that
 * instance. The test walks both activities by list clicks and polls with await, because the lists
 * fill after setup returns. At the end it reads the sheet activity's result intent.
 */
package com.milerio.android.tecmicrosheets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import googleapis.GoogleApisStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The spreadsheet picker lists the account's spreadsheets from Drive (stand-in Google servers);
 * the picked one opens the sheet picker, which lists its sheets and returns the picked sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class SpreadsheetSelectorActivityTest {

    private GoogleApisStandIn google;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("scanner@example.com", "com.google"));
        google = new GoogleApisStandIn("scanner@example.com");
        // These are static fields, so they stay pointed at this instance for any code that runs
        // after the test until reassigned.
        SheetsDriveProvider.sheetsRootUrl = google.rootUrl();
        SheetsDriveProvider.driveRootUrl = google.rootUrl();
        // DriveService.instance is one shared object whose signed-in state outlives a single test,
        // so sign-in runs only when that state is not already signed in.
        if (!DriveService.instance.state.isSignedIn()) {
            DriveService.instance.signIn();
        }
    }

    @After
    public void stop() {
        google.stop();
    }

    /**
     * Polls up to 100 times, sleeping 100 ms and then running queued main-looper work each round,
     * so it gives up after about 10 seconds. The final assertion fails the test if the condition
     * still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pickASpreadsheetThenASheet() throws Exception {
        // The returned id is checked against the SPREADSHEET_ID extra of the intent that the first
        // click starts.
        String id = google.addSpreadsheet("Stock", "Scans");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SpreadsheetSelectorActivity.class)
                .putExtra("SHOW_SIGN_IN_FRAGMENT", false).putExtra("SHOW_SHEET_SELECTION", true).putExtra("FILE_FILTER_WRITABLE", true);
        SpreadsheetSelectorActivity spreadsheets = Robolectric.buildActivity(SpreadsheetSelectorActivity.class, start).setup().get();
        await(() -> spreadsheets.listView.getCount() == 1);
        // The click goes to position 0 with a null view and id 0, which reaches the list's item
        // click listener as the only entry.
        spreadsheets.listView.performItemClick(null, 0, 0);

        ShadowActivity shadow = Shadows.shadowOf(spreadsheets);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(id, next.getStringExtra("SPREADSHEET_ID"));
        // The sheet picker is built from the intent the spreadsheet picker started, so it sees the
        // same spreadsheet id.
        SheetSelectorActivity sheets = Robolectric.buildActivity(SheetSelectorActivity.class, next).setup().get();
        await(() -> sheets.sheetsList.getCount() == 1);
        sheets.sheetsList.performItemClick(null, 0, 0);

        assertTrue(sheets.isFinishing());
        Intent picked = Shadows.shadowOf(sheets).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sheets).getResultCode());
        assertEquals("Scans", picked.getStringExtra("SHEET_TITLE"));
        // The time zone in the result comes from the spreadsheet information the server returns
        // for the sheet "Scans" of the spreadsheet "Stock".
        assertEquals("Etc/UTC", picked.getStringExtra("SPREADSHEET_INFO_TIMEZONE"));
    }
}
