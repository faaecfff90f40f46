/*
 * End-to-end test on SDK 35 that runs from the start screen to the scan view, picks the NFC reader
 * for scan button one in the settings, reads two tags, and checks the history database. Before
 * each read, the screens share the AppConfiguration preferences and the DbManager database.
 * readTag does the system's part: it clicks the scan button and builds the reader from the intent
 * the scan view started for a result. It then delivers the tag through the foreground dispatch,
 * clicks Accept, and feeds the reader's result back to the scan view. Finally, it polls the
 * database until the row appears.
 */
package com.milerio.android.nfcscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.preference.ListPreference;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.db.job.DbManager;
import app.scan2.ScanResultFragment;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.android.bluescanner.start.StartViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import start.FreshStart;


/** From the launcher, the NFC reader chosen in the settings reads tags that the system hands it into the history. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NFCReaderActivityTest {

    private static int countRows(String text) {
        // The text is wrapped in % on both sides, so it matches anywhere in DATA; a % or _ inside
        // the text would also act as a wildcard.
        try (Cursor cursor = DbManager.getInstance().getDatabase()
                .rawQuery("SELECT COUNT(*) FROM T_DATA WHERE DATA LIKE ?", new String[] {"%" + text + "%"})) {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds and the count is 0
            // when nothing matches.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Scan button, the tag as the system hands it to the reader's foreground dispatch, Accept, back to the scan view. */
    private static void readTag(Application app, ScanViewActivity scanView, ScanResultFragment page, Intent tagIntent,
            String saved) throws Exception {
        page.softwareButton1.performClick();
        // The intent is kept because receiveResult below must be given this same request intent to
        // route the result back to the scan view.
        ShadowActivity.IntentForResult started = shadowOf(scanView).getNextStartedActivityForResult();
        ActivityController<NFCReaderActivity> controller = Robolectric.buildActivity(NFCReaderActivity.class,
                started.intent).setup();
        NFCReaderActivity reader = controller.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        // Foreground dispatch must be enabled by the resumed reader, since the adapter's pending
        // intent sent next exists only once it is enabled.
        assertSame(reader, shadowOf(adapter).getEnabledActivity());

        // the NFC service fills the tag into the foreground dispatch's intent; the system pauses the reader,
        // hands it the intent and resumes it
        shadowOf(adapter).getIntent().send(app, 0, tagIntent);
        // The reader is paused before the new intent and resumed after it, in the order the system
        // uses; the intent is the one the pending intent started on the application.
        controller.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        // This runs the work posted on the main thread, so the tag is processed before Accept is
        // clicked.
        ShadowLooper.idleMainLooper();
        reader.acceptButton.performClick();
        assertTrue(reader.isFinishing());

        shadowOf(scanView).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Up to 50 checks 100 ms apart, about five seconds; the loop stops as soon as one matching
        // row exists.
        for (int i = 0; i < 50 && countRows(saved) == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, countRows(saved));
    }

    private static Tag tag(byte[] id, int... technologies) throws Exception {
        Bundle[] extras = new Bundle[technologies.length];
        // createMockTag takes one extras Bundle per technology, so both arrays have the same
        // length; Arrays.fill puts the same empty Bundle in every slot.
        Arrays.fill(extras, new Bundle());
        // createMockTag is reached by reflection and is static, so invoke gets a null receiver.
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, technologies, extras, 0L);
    }

    @Test
    public void tagsReadWithTheNfcReaderChosenInTheSettingsLandInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshStart.bindHistoryService();
        // NFC is switched on, and the setup wizard was done before
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // With the wizard marked as done, Start goes straight to the scan view, as the start
        // screen test shows.
        AppConfiguration.getInstance().prefs.putBoolean(false, ScannerPreferences.ASK_FOR_SETTINGS);
        StartViewActivity start = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        shadowOf(start).getNextStartedActivity(); // What's new
        start.findViewById(R.id.fragment_start_view_btStart).performClick();
        ScanViewActivity scanView = Robolectric.buildActivity(ScanViewActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // softwareButton1 on this page is the scan button that readTag clicks later.
        ScanResultFragment page = (ScanResultFragment) scanView.findCurrentFragment();

        // a long press on the scan button opens its settings: Scan with -> NFC reader
        page.softwareButton1.performLongClick();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(scanView).getNextStartedActivity()).setup().get();
        ListPreference scanWith = (ListPreference) settings.findPreference(ScannerPreferences.SCAN_DEVICE_1);
        // the entries offered, and the pick as the list's dialog hands it on
        assertTrue(Arrays.asList(scanWith.getEntryValues()).contains("NFC_READER"));
        // The listener is called directly, as the list's dialog would call it, and must accept the
        // pick; setValue then stores the value, because setValue itself does not call the
        // listener.
        assertTrue(scanWith.getOnPreferenceChangeListener().onPreferenceChange(scanWith, "NFC_READER"));
        scanWith.setValue("NFC_READER");
        settings.finish();

        // An NDEF tag carrying a text record: the history is expected to hold its text, "hello".
        readTag(app, scanView, page, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[] {1, 2, 3, 4}, 1, 6))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                        new NdefMessage(NdefRecord.createTextRecord("en", "hello"))}), "hello");
        // A tag with no NDEF message: the history is expected to hold its ID as hex, two digits
        // per byte, so {5, 6, 7, 8} gives "05060708".
        readTag(app, scanView, page, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[] {5, 6, 7, 8}, 1)), "05060708");
    }
}
