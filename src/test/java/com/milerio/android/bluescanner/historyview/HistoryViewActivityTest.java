/*
 * Exercises the history screens against the HistoryEnvironment singleton and its database. Scans
 * are saved through environment.saveRecord, the screens are opened either directly (open) or along
 * the user's menu path (showHistory), and actions are confirmed by clicking the positive button of
 * their dialog fragments. Database jobs run on the job queue's thread pool while the UI runs on
 * Robolectric's main looper, so settle alternates idling the looper with short sleeps until both
 * are quiet, and most steps that change data are followed by it. The history service is bound
 * before each test and destroyed after it; the peer tests also start a local relay and await the
 * messages it publishes. rows counts table rows with plain SQL, so deletes and clears are checked
 * apart from what the screens show.
 */
package com.milerio.android.bluescanner.historyview;

import static start.FreshStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import addin.pairing.Feedback;
import addin.pairing.PairingRequest;
import addinrelay.AddinRelayStandIn;
import app.bluetooth.StdIoSettingsHandler;
import app.common.TaskHolder;
import app.config.AppConfiguration;
import app.config.LockConfig;
import app.config.ScannerPreferences;

import app.connection.HistoryEnvironment;
import app.model.ParcelableData;
import app.scan2.ScanMessageFragment;
import app.scan2.ScanRecord;
import app.scan4.Dispatcher;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import datasource.DatasourceType;
import datasource.SslConnectionConfig;
import device.DeviceSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import transfer.TransferState;

import start.FreshStart;

/** The history screen: saved scans show in the list, open in the detail and response screens, are deleted, resent and exported. */
@RunWith(RobolectricTestRunner.class)
public class HistoryViewActivityTest {

    /**
     * The singleton is shared, so data saved in one step is visible to every screen opened later
     * in the same test.
     */
    private final HistoryEnvironment environment = HistoryEnvironment.getInstance();
    private ServiceController<HistoryLocalService> service;
    /**
     * Set only by sendToPeer; it stays null in the other tests, and stopService then skips it.
     */
    private AddinRelayStandIn relay;
    /**
     * showHistory reuses this scan view when sendToPeer has built one and otherwise builds its
     * own.
     */
    private ScanViewActivity scanView;

    /**
     * Gives each record a fresh random uniqueId so every save is a separate scan, asserts that the
     * save was accepted, then settles so the queued insert has run before the caller reads the
     * list or the table.
     */
    private ScanRecord save(String text) throws Exception {
        ScanRecord record = new ScanRecord();
        record.content = new ParcelableData(text);
        record.summary = text;
        record.uniqueId = UUID.randomUUID();
        assertTrue(environment.saveRecord(record));
        settle();
        return record;
    }

    private void settle() throws Exception {
        settle(null);
    }

    /** Runs the queued database jobs and the events they post, and waits for the screen's list to load. */
    private void settle(HistoryViewActivity activity) throws Exception {
        // The executor's task counters show whether queued database jobs are still running: it is
        // busy while the completed count is below the submitted count.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) environment.dbManager.jobQueue.executor;
        long end = System.currentTimeMillis() + 10000;
        // Returns only after five quiet rounds in a row, about 50 ms with the 10 ms sleeps,
        // because a finished job can post a main-thread event that queues another job; any busy
        // round resets the count to 0. After 10 s the loop ends anyway, without failing.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            boolean busy = executor.getCompletedTaskCount() < executor.getTaskCount()
                    || (activity != null && activity.loader.pending);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The system binds the screens to the history service that the app declares. */
    @Before
    public void bindHistoryService() {
        service = FreshStart.bindHistoryService();
    }

    /** The service's send loop ends with the test, so that it reports to no later test's connections. */
    @After
    public void stopService() throws Exception {
        service.destroy();
        // The relay exists only when sendToPeer started one.
        if (relay != null) relay.stop(1000);
    }

    /**
     * Scans that went to the local peer from the scan view: the device address in the app's settings
     * points at the stand-in add-in relay on 127.0.0.1, whose add-in is paired.
     */
    private void sendToPeer(String... texts) throws Exception {
        relay = new AddinRelayStandIn().startAndWait();
        relay.addAddin("addin-1", "Excel", "1A2B3C4D");
        DeviceSettings device = new DeviceSettings(DatasourceType.WEBSOCKET_CLIENT);
        SslConnectionConfig source = (SslConnectionConfig) device.dataSource;
        source.address = "127.0.0.1";
        source.port = relay.getPort();
        Dispatcher.putJsonPreference(AppConfiguration.getInstance().prefs, StdIoSettingsHandler.deviceKey(0), device);
        scanView = Robolectric.buildActivity(ScanViewActivity.class).setup().get();
        // The pairing request for device 0 carries the code the relay registered, and the method
        // waits until the request reports FINISHED before it saves any scans.
        PairingRequest pair = new PairingRequest(0);
        pair.pairingCode = "1A2B3C4D";
        environment.requestQueue.submit(pair);
        await(() -> pair.getStatus() == TransferState.FINISHED);
        for (String text : texts) save(text);
        // Waits for one published message per text and for getCount(true) to reach zero; with two
        // texts, that means two messages and no rows counted. The resend test sees the same count
        // go back to 1 after a sent scan is marked unsent.
        await(() -> relay.published.size() == texts.length && environment.dbManager.getCount(true) == 0);
    }

    /** The user's path: the scan view's menu Settings, then History, then Show history. */
    private HistoryViewActivity showHistory() throws Exception {
        if (scanView == null) scanView = Robolectric.buildActivity(ScanViewActivity.class).setup().get();
        // Each hop builds the next activity from the intent the previous screen queued, so
        // whatever each screen puts into its intent reaches the next one.
        shadowOf(scanView).clickMenuItem(R.id.menu_scan_view_itSettings);
        PreferencesActivity main = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(scanView).getNextStartedActivity()).setup().get();
        Preference history = main.findPreference(ScannerPreferences.HISTORY_DETAIL);
        // The preference click is sent straight to its listener rather than through the settings
        // list view.
        history.getOnPreferenceClickListener().onPreferenceClick(history);
        PreferencesActivity_History settings = Robolectric.buildActivity(PreferencesActivity_History.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Preference show = settings.findPreference(ScannerPreferences.HISTORY_ACTIVITY);
        show.getOnPreferenceClickListener().onPreferenceClick(show);
        HistoryViewActivity activity = Robolectric.buildActivity(HistoryViewActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle(activity);
        return activity;
    }

    private HistoryViewActivity open() throws Exception {
        // Unlike showHistory, this builds the screen from a default intent and skips the menu
        // path.
        HistoryViewActivity activity = Robolectric.buildActivity(HistoryViewActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** The add-in's answer to a scan: a table, stored as the add-in connection stores it. */
    private void addFeedback(ScanRecord scan) throws Exception {
        // The feedback is tied to the scan through the scan's uniqueId string. Its data is a JSON
        // table with a header row and two data rows, which is why the query result test expects 2
        // visible rows and 1 after filtering for Pear.
        Feedback feedback = new Feedback();
        feedback.connectionUuid = new TaskHolder(scan.uniqueId.toString(), 22);
        feedback.addinInfo.first = "addin-1";
        feedback.addinInfo.second = "Stock sheet";
        feedback.setType("QUERYRESULT");
        feedback.setData("[[\"Item\",\"Qty\"],[\"Apple\",\"3\"],[\"Pear\",\"5\"]]");
        feedback.saveToDatabase();
        settle();
    }

    private int rows() {
        return rows("T_DATA");
    }

    private int rows(String table) {
        // Counts every row of the named table straight from the database session;
        // try-with-resources closes the cursor even if an assertion fails.
        try (Cursor c = environment.dbManager.getSession().database.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void confirm(HistoryViewActivity activity, String tag) throws Exception {
        // Idling first lets the dialog fragment's commit run so the tag lookup can find it;
        // button1 is the positive button, and the settle that follows lets the resulting database
        // job and the list reload finish.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        settle(activity);
    }

    @Test
    public void savedScanShowsInTheListAndOpensItsDetail() throws Exception {
        save("4006381333931");
        HistoryViewActivity activity = open();

        assertEquals(1, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        // findViewByPosition gives null for an item that was not laid out; the visible first row
        // is clicked as a tap would.
        View item = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        item.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity_Detail.class.getName(), detail.getComponent().getClassName());

        HistoryActivity_Detail screen = Robolectric.buildActivity(HistoryActivity_Detail.class, detail).setup().get();
        settle();
        // texts collects the text of every TextView under the detail screen's decor view, so the
        // scan content only has to appear somewhere on screen.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("4006381333931"));
    }

    @Test
    public void addinFeedbackShowsInTheDetailAndItsTableOpensFiltered() throws Exception {
        addFeedback(save("4006381333931"));

        HistoryViewActivity list = open();
        list.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        HistoryActivity_Detail detail = Robolectric.buildActivity(HistoryActivity_Detail.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView feedbackList = detail.findViewById(R.id.activity_history_detail__rvFeedbackList);
        // The feedback list fills asynchronously, so this polls up to 500 times with 10 ms sleeps,
        // about 5 s, until a row appears.
        for (int i = 0; i < 500 && feedbackList.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(feedbackList).contains("Stock sheet"));

        feedbackList.getChildAt(0).performClick();
        HistoryActivity_QueryResult table = Robolectric.buildActivity(HistoryActivity_QueryResult.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Of the table's three rows the header is not counted, so Apple and Pear give 2;
        // submitting the query "Pear" leaves 1.
        assertEquals(2, table.tableView.getVisibleRowCount());
        table.searchView.setQuery("Pear", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, table.tableView.getVisibleRowCount());
    }

    @Test
    public void historySettingsClearTheFeedbackThenTheHistory() throws Exception {
        addFeedback(save("a"));
        // opened from the settings, as the user does
        PreferencesActivity main = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference history = main.findPreference(ScannerPreferences.HISTORY_DETAIL);
        history.getOnPreferenceClickListener().onPreferenceClick(history);
        PreferencesActivity_History settings = Robolectric.buildActivity(PreferencesActivity_History.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        clickAndConfirm(settings, ScannerPreferences.HISTORY_CLEAR_FEEDBACK, "dlg_clear_feedback");
        // Clearing the feedback leaves scan "a": the feedback table is empty and the scan table
        // still holds one row.
        assertEquals(0, rows("T_FEEDBACK"));
        assertEquals(1, rows());

        addFeedback(save("b"));
        // A second scan with its own feedback is added before clearing everything, so both tables
        // have rows that the clear must remove.
        clickAndConfirm(settings, ScannerPreferences.HISTORY_CLEAR_ALL, "dlg_clear_history");
        assertEquals(0, rows());
        assertEquals(0, rows("T_FEEDBACK"));
    }

    @Test
    public void lockedHistorySettingsClearOnlyTheFeedbackAfterThePassword() throws Exception {
        addFeedback(save("a"));
        LockConfig lock = AppConfiguration.getInstance().lockConfig;
        // Stores the password "1234" in encoded form under the lock's key, with the settings lock
        // off and the history edit lock on: the settings screens open without a prompt, but
        // clearing the feedback asks for the password first.
        lock.prefs.putString(lock.encode("1234"), lock.key);
        lock.prefs.preferences.edit().putBoolean(ScannerPreferences.LOCK_CONFIG_SETTINGS, false)
                .putBoolean(ScannerPreferences.LOCK_CONFIG_HISTORY_EDIT, true).commit();
        PreferencesActivity main = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference history = main.findPreference(ScannerPreferences.HISTORY_DETAIL);
        history.getOnPreferenceClickListener().onPreferenceClick(history);
        PreferencesActivity_History settings = Robolectric.buildActivity(PreferencesActivity_History.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Preference preference = settings.findPreference(ScannerPreferences.HISTORY_CLEAR_FEEDBACK);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        // The password prompt is a framework DialogFragment found through getFragmentManager; only
        // after the correct password does the clear dialog appear under its own tag.
        android.app.DialogFragment prompt = (android.app.DialogFragment)
                settings.getFragmentManager().findFragmentByTag("config_password_dialog");
        ((EditText) prompt.getDialog().findViewById(R.id.dialog_lockConfig_edPassword)).setText("1234");
        prompt.getDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("dlg_clear_feedback");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals(0, rows("T_FEEDBACK"));
        assertEquals(1, rows());
    }

    /**
     * Same steps as confirm, but for the settings screen, whose dialogs live in the framework
     * fragment manager rather than the support one.
     */
    private void clickAndConfirm(PreferencesActivity_History settings, String key, String tag) throws Exception {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        settle();
    }

    @Test
    public void deleteRemovesTheSelectedScan() throws Exception {
        save("keep");
        save("drop");
        HistoryViewActivity activity = showHistory();
        // newest first: position 0 is "drop"; a long press selects it, the response view stays hidden
        activity.recyclerView.getLayoutManager().findViewByPosition(0).performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The long press put exactly one row into the selection, which the delete action then
        // uses.
        assertEquals(1, activity.selection.checkedCount);
        assertFalse(((android.view.MenuItem) activity.actionMenuItems.responseItem).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_history_view_itDelete_Items);
        confirm(activity, "dlg_delete_items");

        // Both the table and the adapter keep one row, and it is the older scan "keep".
        assertEquals(1, rows());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("keep", activity.adapter.getItem(0).dataSummary);
        // the title counts the rows that remain
        assertEquals(String.format(activity.getString(R.string.activity_history_view__title_with_counter),
                activity.getString(R.string.activity_history_view__title_counter_complete, 0, 1)), activity.getTitle().toString());
    }

    @Test
    public void lockedHistoryDeletesOnlyAfterTheRightPassword() throws Exception {
        save("a");
        LockConfig lock = AppConfiguration.getInstance().lockConfig;
        lock.prefs.putString(lock.encode("1234"), lock.key);
        lock.prefs.preferences.edit().putBoolean(ScannerPreferences.LOCK_CONFIG_HISTORY_EDIT, true).commit();
        HistoryViewActivity activity = open();

        // Each pass first asserts that no delete dialog exists, so the check at the start of the
        // second pass proves the wrong password opened nothing; the dialog confirmed after the
        // loop proves that "1234" did.
        for (String password : new String[]{"wrong", "1234"}) {
            shadowOf(activity).clickMenuItem(R.id.menu_history_view_itDelete_Items);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("dlg_delete_items"));
            android.app.DialogFragment prompt = (android.app.DialogFragment)
                    activity.getFragmentManager().findFragmentByTag("config_password_dialog");
            ((EditText) prompt.getDialog().findViewById(R.id.dialog_lockConfig_edPassword)).setText(password);
            prompt.getDialog().findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        confirm(activity, "dlg_delete_items");
        assertEquals(0, rows());
    }

    @Test
    public void resendMarksSentScansUnsent() throws Exception {
        save("a");
        // Every row is marked sent and received with the nonzero timestamps 5 and 6, so there is
        // something for resend to reset; afterwards getCount(true) is 1 and timestampSent is back
        // to 0.
        environment.dbManager.getSession().database.execSQL("UPDATE T_DATA SET TIMESTAMP_SENT = 5, TIMESTAMP_RECEIVED = 6");
        HistoryViewActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_history_view_itResend);
        confirm(activity, "dlg_resend_items");

        assertEquals(1, environment.dbManager.getCount(true));
        assertEquals(0L, activity.adapter.getItem(0).timestampSent);
    }

    @Test
    public void exportWritesTheCsvFileAndSharesIt() throws Exception {
        save("4006381333931");
        HistoryViewActivity activity = showHistory();
        // a quick export: it ends before the screen shows its progress dialog
        ThreadPoolExecutor executor = (ThreadPoolExecutor) environment.dbManager.jobQueue.executor;
        // One more job than the executor has counted so far, so it is reached once the export job
        // has completed.
        long jobs = executor.getTaskCount() + 1;
        CountDownLatch held = new CountDownLatch(1);
        // The thread holds activity.state's monitor while it yields until the export job completes
        // or 10 s pass, so main-thread code that locks state waits for the export; the latch makes
        // sure the lock is held before the menu click.
        new Thread(() -> {
            synchronized (activity.state) {
                held.countDown();
                for (long end = System.currentTimeMillis() + 10000;
                     executor.getCompletedTaskCount() < jobs && System.currentTimeMillis() < end; ) Thread.yield();
            }
        }).start();
        held.await();
        shadowOf(activity).clickMenuItem(R.id.menu_history_view_itExport_shareCSV);
        settle(activity);
        ProgressDialog progress = activity.exportProgress.exportFragment.progressDialog;
        // The progress dialog was either never created or is not showing.
        assertTrue(progress == null || !progress.isShowing());

        // The request keeps the file it wrote; its bytes are read as UTF-8 and must contain the
        // scan's content.
        File file = activity.state.exportRequest.file;
        String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("4006381333931"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps an ACTION_SEND intent, which must carry the file as EXTRA_STREAM.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cancelledExportIsNeitherSharedNorSaved() throws Exception {
        save("4006381333931");
        HistoryViewActivity activity = showHistory();
        // the database's two job threads are busy, so the export waits while the user cancels it
        ThreadPoolExecutor executor = (ThreadPoolExecutor) environment.dbManager.jobQueue.executor;
        CountDownLatch busy = new CountDownLatch(1);
        // Two tasks block on the latch so the export job stays queued behind them; the latch is
        // released only after Cancel is clicked, so the cancel arrives before the export runs.
        for (int i = 0; i < 2; i++) executor.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        shadowOf(activity).clickMenuItem(R.id.menu_history_view_itExport_shareCSV);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = activity.exportProgress.exportFragment.progressDialog;
        progress.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        busy.countDown();
        settle(activity);

        assertFalse(progress.isShowing());
        // A cancelled export starts no share chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statusIconOpensTheResponseOfTheScan() throws Exception {
        sendToPeer("4006381333931");
        HistoryViewActivity activity = showHistory();
        app.db.job.ScanRecord record = activity.adapter.getItem(0);
        // the peer's answer
        assertEquals("OK", record.response);

        // The click goes to the status icon inside the row, not to the row, which opens the detail
        // screen instead.
        activity.recyclerView.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.activity_history_view__item_ivStatus).performClick();
        HistoryActivity_Response screen = Robolectric.buildActivity(HistoryActivity_Response.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ScanMessageFragment page = (ScanMessageFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.activity_history_response__fragmentContainer);
        // The shadow records the last HTML loaded into the message web view, which must hold the
        // response title string and the peer's response text.
        String html = shadowOf(page.messageWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(screen.getString(R.string.fragment_scan_view__message_wvDeviceMessage_title_response)));
        assertTrue(html, html.contains(record.response));
    }

    @Test
    public void resendSendsTheScansToThePeerAgain() throws Exception {
        sendToPeer("a", "b");
        HistoryViewActivity activity = showHistory();
        shadowOf(activity).clickMenuItem(R.id.menu_history_view_itResend);
        confirm(activity, "dlg_resend_items");

        // long before the send loop's own next pass (a minute)
        await(() -> relay.published.size() == 4);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Depth first: a TextView adds its text and a newline, and a ViewGroup adds the text of
        // each child in order, so nested rows are searched too.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
