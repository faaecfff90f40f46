package com.milerio.android.bluescanner.historyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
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
import app.common.TaskHolder;
import app.config.AppConfiguration;
import app.config.LockConfig;
import app.config.ScannerPreferences;

import app.connection.HistoryEnvironment;
import app.model.ParcelableData;
import app.scan2.ScanRecord;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history screen: saved scans show in the list, open in the detail screen, are deleted, resent and exported. */
@RunWith(RobolectricTestRunner.class)
public class HistoryViewActivityTest {

    private final HistoryEnvironment environment = HistoryEnvironment.getInstance();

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
        ThreadPoolExecutor executor = (ThreadPoolExecutor) environment.dbManager.pendingCount.executor;
        long end = System.currentTimeMillis() + 10000;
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
        android.app.Application app = RuntimeEnvironment.getApplication();
        HistoryLocalService service = Robolectric.buildService(HistoryLocalService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HistoryLocalService.class), service.onBind(new Intent()));
    }

    private HistoryViewActivity open() throws Exception {
        HistoryViewActivity activity = Robolectric.buildActivity(HistoryViewActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** The add-in's answer to a scan: a table, stored as the add-in connection stores it. */
    private void addFeedback(ScanRecord scan) throws Exception {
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
        try (Cursor c = environment.dbManager.getSession().database.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void confirm(HistoryViewActivity activity, String tag) throws Exception {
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
        View item = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        item.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity_Detail.class.getName(), detail.getComponent().getClassName());

        HistoryActivity_Detail screen = Robolectric.buildActivity(HistoryActivity_Detail.class, detail).setup().get();
        settle();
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
        for (int i = 0; i < 500 && feedbackList.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(feedbackList).contains("Stock sheet"));

        feedbackList.getChildAt(0).performClick();
        HistoryActivity_QueryResult table = Robolectric.buildActivity(HistoryActivity_QueryResult.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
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
        assertEquals(0, rows("T_FEEDBACK"));
        assertEquals(1, rows());

        addFeedback(save("b"));
        clickAndConfirm(settings, ScannerPreferences.HISTORY_CLEAR_ALL, "dlg_clear_history");
        assertEquals(0, rows());
        assertEquals(0, rows("T_FEEDBACK"));
    }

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
        HistoryViewActivity activity = open();
        // newest first: position 0 is "drop"; a long press selects it, the response view stays hidden
        activity.recyclerView.getLayoutManager().findViewByPosition(0).performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, activity.selection.checkedCount);
        assertFalse(((android.view.MenuItem) activity.actionMenuItems.responseItem).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_history_view_itDelete_Items);
        confirm(activity, "dlg_delete_items");

        assertEquals(1, rows());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("keep", activity.adapter.getItem(0).dataSummary);
    }

    @Test
    public void lockedHistoryDeletesOnlyAfterTheRightPassword() throws Exception {
        save("a");
        LockConfig lock = AppConfiguration.getInstance().lockConfig;
        lock.prefs.putString(lock.encode("1234"), lock.key);
        lock.prefs.preferences.edit().putBoolean(ScannerPreferences.LOCK_CONFIG_HISTORY_EDIT, true).commit();
        HistoryViewActivity activity = open();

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
        HistoryViewActivity activity = open();
        // the export takes longer than showing its progress dialog
        synchronized (environment.dbManager) {
            shadowOf(activity).clickMenuItem(R.id.menu_history_view_itExport_shareCSV);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle(activity);

        File file = activity.state.sort.file;
        String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("4006381333931"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
