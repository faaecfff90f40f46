/*
 * Exercises DbManager on a freshly deleted database file per test, installing it as the static
 * instance and recording every listener event in order. Scans go in through insertDataAndCleanup
 * with a history size. Tests read the rows with raw SQL on the session's database and compare them
 * with the counters and with cachedRecord, the manager's record of the last insert.
 */
package app.db.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.model.ParcelableData;
import app.scan2.ScanRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history database: saving scans, the size limit, resending and deleting entries. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private DbManager manager;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // tearDown clears the static instance again, so no later test sees this manager.
        context.deleteDatabase("wbs_data.db");
        manager = DbManager.instance = new DbManager(context);
        manager.addListener(new DbJobListener() {
            // Every callback appends to one list, so tests can search it for a record or an error
            // by type.
            @Override public void onStatusChanged(int id, DbJobStatus status) { events.add(status); }
            @Override public void onCountersChanged(HistorySummary summary) { events.add(summary); }
            @Override public void onDataInserted(ScanRecord record) { events.add(record); }
            @Override public void onError(HistoryError error) { events.add(error); }
        });
    }

    @After
    public void tearDown() {
        DbManager.instance = null;
    }

    private static ScanRecord scan(String text) {
        ScanRecord record = new ScanRecord();
        record.content = new ParcelableData(text);
        record.summary = text;
        record.uniqueId = UUID.randomUUID();
        return record;
    }

    private List<String> summaries() {
        List<String> result = new ArrayList<>();
        // DATA_SUMMARY of every row, ordered by _ID.
        try (Cursor c = manager.getSession().database.rawQuery("SELECT DATA_SUMMARY FROM T_DATA ORDER BY _ID", null)) {
            while (c.moveToNext()) result.add(c.getString(0));
        }
        return result;
    }

    @Test
    public void savedScanIsStoredCountedAndReported() {
        ScanRecord record = scan("4006381333931");
        manager.insertDataAndCleanup(record, 100, false);
        // Idling the main looper delivers the posted listener events before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("4006381333931"), summaries());
        assertEquals(1, manager.counters.total);
        assertEquals(1, manager.getCount(false));
        assertTrue(events.contains(record));
        // cachedRecord is an app.db.job.ScanRecord, a different type from the record passed in,
        // and carries the new row id.
        app.db.job.ScanRecord stored = manager.cachedRecord;
        // queryUnsentData(-1, false) returns an unsent entry; with one row stored, it must be the
        // new one.
        DetailedEntry entry = manager.getSession().queryUnsentData(-1, false);
        assertEquals(stored.rowId, entry.rowId);
        assertEquals("4006381333931", entry.payload.getValue());
        assertEquals(record.uniqueId, entry.uuid);
    }

    @Test
    public void historyKeepsOnlyTheNewestRows() {
        manager.insertDataAndCleanup(scan("a"), 2, false);
        manager.insertDataAndCleanup(scan("b"), 2, false);
        // Both rows are marked sent by raw SQL, so the counters are refreshed by hand before the
        // next insert.
        manager.getSession().database.execSQL("UPDATE T_DATA SET TIMESTAMP_SENT = 1");
        manager.updateCountersAndNotify();
        manager.insertDataAndCleanup(scan("c"), 2, false);
        // Size 2 with a and b both sent: inserting c drops a, the oldest.
        assertEquals(List.of("b", "c"), summaries());
    }

    @Test
    public void fullHistoryOfUnsentRowsRefusesTheScan() {
        manager.insertDataAndCleanup(scan("a"), 1, false);
        // Size 1 with a still unsent: b is refused instead of a being deleted.
        manager.insertDataAndCleanup(scan("b"), 1, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("a"), summaries());
        HistoryError error = null;
        // Keeps the last HistoryError among the events.
        for (Object event : events) if (event instanceof HistoryError) error = (HistoryError) event;
        assertNotNull(error);
        assertEquals(HistoryErrorCause.TOO_MANY_UNSENT, error.cause);
    }

    @Test
    public void resendAndDeleteWorkOnManyIdsInChunks() {
        // Room for 1000 rows, so none of the 150 is cleaned up.
        long[] ids = new long[150];
        for (int i = 0; i < ids.length; i++) {
            manager.insertDataAndCleanup(scan("s" + i), 1000, false);
            ids[i] = manager.cachedRecord.rowId;
        }
        // Every row counts as sent and received, so markUnsent has something to reset.
        manager.getSession().database.execSQL("UPDATE T_DATA SET TIMESTAMP_SENT = 5, TIMESTAMP_RECEIVED = 6");
        long[] some = java.util.Arrays.copyOf(ids, 120);
        // markUnsent returns the number of rows it changed, here 120 of the 150.
        assertEquals(120, manager.markUnsent(some));
        assertEquals(120, manager.getCount(true));
        assertNull(manager.cachedRecord);

        assertEquals(120, manager.deleteData(some));
        // getCount(true) counted the 120 unsent rows; deleting them leaves 150 − 120 = 30, none
        // unsent.
        assertEquals(30, manager.counters.total);
        assertEquals(0, manager.getCount(true));
    }

    /**
     * Counts every row of the named table.
     */
    private int count(String table) {
        try (Cursor c = manager.getSession().database.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Stores a scan plus an INFO feedback from addin-1 with the same text, tied to the scan's row
     * id, and returns that id.
     */
    private long withFeedback(String text) {
        manager.insertDataAndCleanup(scan(text), 100, false);
        long id = manager.cachedRecord.rowId;
        addin.pairing.Feedback feedback = new addin.pairing.Feedback();
        feedback.addinInfo.first = "addin-1";
        feedback.setType("INFO");
        feedback.setData(text);
        assertTrue(manager.insertFeedback(id, feedback));
        return id;
    }

    @Test
    public void feedbackIsDeletedAloneOrWithItsScan() {
        long a = withFeedback("a");
        long b = withFeedback("b");

        // deleteFeedback removes only the feedback of row a; both scans stay.
        assertEquals(1, manager.deleteFeedback(new long[]{a}));
        assertEquals(1, count("T_FEEDBACK"));
        assertEquals(2, count("T_DATA"));

        // Deleting scan b takes its feedback with it, leaving no feedback rows.
        manager.deleteData(new long[]{b});
        assertEquals(0, count("T_FEEDBACK"));
        assertEquals(List.of("a"), summaries());
    }
}
