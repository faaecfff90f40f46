/*
 * Saves scans through the app-wide HistoryEnvironment and then waits for the database jobs it
 * queued before checking counters and errors. The environment comes from getInstance, so each test
 * first settles work left over from startup or earlier tests.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.model.ParcelableData;
import app.scan2.ScanRecord;

import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saving a scan through the environment that the application starts. */
@RunWith(RobolectricTestRunner.class)
public class HistoryEnvironmentTest {

    /**
     * A minimal record: the text as content and summary, and a fresh random id.
     */
    private static ScanRecord scan(String text) {
        ScanRecord record = new ScanRecord();
        record.content = new ParcelableData(text);
        record.summary = text;
        record.uniqueId = UUID.randomUUID();
        return record;
    }

    /** Waits until the database jobs queued so far ran, then delivers their events. */
    static void settle(HistoryEnvironment environment) throws Exception {
        // The job queue's executor is cast to ThreadPoolExecutor to read its task counts.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) environment.dbManager.jobQueue.executor;
        long end = System.currentTimeMillis() + 5000;
        // Polls every 5 ms, giving up after 5 seconds even if jobs remain.
        while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < end)
            Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedScanIsQueuedStoredAndCounted() throws Exception {
        HistoryEnvironment environment = HistoryEnvironment.getInstance();
        settle(environment);
        assertTrue(environment.saveRecord(scan("4006381333931")));
        settle(environment);

        // The total must agree in three places: the manager's counters, the summary held by the
        // settings, and getCount(false).
        assertEquals(1, environment.dbManager.counters.total);
        assertEquals(1, ((app.db.job.HistorySummary) environment.settings.data).total);
        assertEquals(1, environment.dbManager.getCount(false));
    }

    @Test
    public void fullHistoryOfUnsentScansRefusesTheNextOne() throws Exception {
        HistoryEnvironment environment = HistoryEnvironment.getInstance();
        settle(environment);
        // With the history size at 1 and recordMode 1, the first unsent scan fills the history.
        environment.settings.size = 1;
        environment.historyState.recordMode = 1;
        assertTrue(environment.saveRecord(scan("a")));
        settle(environment);

        // The refusal happens at once: saveRecord returns false and sets pendingError before any
        // queued job runs.
        assertFalse(environment.saveRecord(scan("b")));
        assertEquals(HistoryErrorCause.TOO_MANY_UNSENT, environment.pendingError.cause);
        settle(environment);
        // After the queue settles, only the first scan is stored.
        assertEquals(1, environment.dbManager.counters.total);
    }
}
