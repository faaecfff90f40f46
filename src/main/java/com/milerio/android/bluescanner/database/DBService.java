/*
 * Runs database work queued through JobIntentService: static helpers put an Action name and an
 * optional id list into an Intent, and onHandleWork decodes the action and runs it on the
 * service's background thread. The start actions open the database through DatabaseHelper and
 * store its wrapped access in the AppGlobals instance. The history actions build a HistoryUpdater
 * on that stored access, so they depend on a start action having run. After a history update the
 * count of affected rows is broadcast under an action named after the ResultType; on SQLException
 * the error is only logged and nothing is broadcast.
 */
package com.milerio.android.bluescanner.database;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentService_AvoidCrash;

import com.milerio.android.bluescanner.AppGlobals;
import com.milerio.android.util.NameUtils;
import app.logging.Logger;
import app.logging.LoggerProvider;

public class DBService extends JobIntentService_AvoidCrash {

    /**
     * Each value names one completion broadcast; broadcastResult builds the intent action from the
     * enum class and the value's name.
     */
    public enum ResultType {
        FINISHED_DELETE_HISTORY_ENTRIES, FINISHED_MARK_UNSENT, FINISHED_MARK_SENT
    }

    /** The logger. */
    static final Logger logger = LoggerProvider.getLogger("Acme DBService");

    /**
     * Enum with all possible actions
     */
    enum Action {
        /**
         * The names become intent actions through NameUtils.enumAction and are read back with
         * NameUtils.enumValue in onHandleWork.
         */
        START_READABLE_DB_WBS, START_WRITABLE_DB_WBS, DELETE_HISTORY_ENTRIES, MARK_UNSENT, MARK_SENT, INSERT_TEST_DATA
    }

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 998877;


    /**
     * Keys are qualified with this class; the same id key carries the id array for all three
     * history actions.
     */
    private static final String EXTRA_DATA_IDS_KEY = NameUtils.qualifiedName(DBService.class, "EXTRA_DATA_IDS");

    private static final String EXTRA_COUNT_AFFECTED_KEY = NameUtils.qualifiedName(DBService.class, "EXTRA_COUNT_AFFECTED");

    private static final String EXTRA_COUNT_INSERT_KEY = NameUtils.qualifiedName(DBService.class, "EXTRA_COUNT_INSERT");

    /**
     * Queues ids to be marked as sent; the count of changed rows arrives later in a
     * FINISHED_MARK_SENT broadcast.
     */
    public static void markSent(Context context, long[] ids) {
        Intent intent = new Intent(context, DBService.class);
        intent.setAction(NameUtils.enumAction(Action.MARK_SENT));
        intent.putExtra(EXTRA_DATA_IDS_KEY, ids);
        // Every request uses the same JOB_ID, since JobIntentService expects one job ID for all
        // work queued to the same service class.
        JobIntentService.enqueueWork(context, DBService.class, JOB_ID, intent);
    }

    public static void markUnsent(Context context, long[] ids) {
        Intent intent = new Intent(context, DBService.class);
        intent.setAction(NameUtils.enumAction(Action.MARK_UNSENT));
        intent.putExtra(EXTRA_DATA_IDS_KEY, ids);
        JobIntentService.enqueueWork(context, DBService.class, JOB_ID, intent);
    }

    /**
     * The AppGlobals singleton holds the opened database access for later work items.
     */
    AppGlobals database = AppGlobals.getInstance();

    /**
     * Executes the action of the given intent.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        SQLiteOpenHelper helper;
        SQLiteDatabase sqliteDB;

        // The action string is mapped back to an Action constant, so an intent must carry an
        // action built by NameUtils.enumAction.
        switch (NameUtils.enumValue(Action.class, intent.getAction())) {
            case START_READABLE_DB_WBS:
                helper = new DatabaseHelper(this);
                sqliteDB = helper.getReadableDatabase();
                logger.info("Database %s successfully loaded and opened for reading.", helper.getDatabaseName());
                // Replaces any access stored earlier with the newly opened database.
                database.setDatabaseAccess(DatabaseAccess.wrap(sqliteDB));
                break;
            case START_WRITABLE_DB_WBS:
                helper = new DatabaseHelper(this);
                sqliteDB = helper.getWritableDatabase();
                logger.info("Database %s successfully loaded and opened for reading and writing.", helper.getDatabaseName());
                database.setDatabaseAccess(DatabaseAccess.wrap(sqliteDB));
                break;
            case DELETE_HISTORY_ENTRIES: {
                long[] entries = intent.getLongArrayExtra(EXTRA_DATA_IDS_KEY);
                try {
                    // The updater works on whatever access the start actions last stored in
                    // AppGlobals.
                    HistoryUpdater updater = new HistoryUpdater(database.getDatabaseAccess());
                    int count = updater.deleteEntries(entries);
                    // The broadcast is only sent after deleteEntries returns; a caught
                    // SQLException skips it.
                    broadcastResult(ResultType.FINISHED_DELETE_HISTORY_ENTRIES, count);
                } catch (SQLException e) {
                    logger.error("DB-Error: %s", e, new Object[] { e.getLocalizedMessage() });
                }
            }
            break;
            case MARK_UNSENT: {
                long[] ids = intent.getLongArrayExtra(EXTRA_DATA_IDS_KEY);
                try {
                    HistoryUpdater updater = new HistoryUpdater(database.getDatabaseAccess());
                    int count = updater.markUnsent(ids);
                    broadcastResult(ResultType.FINISHED_MARK_UNSENT, count);
                } catch (SQLException e) {
                    logger.error("DB-Error: %s", e, new Object[] { e.getLocalizedMessage() });
                }
            }
            break;
            case MARK_SENT: {
                long[] ids = intent.getLongArrayExtra(EXTRA_DATA_IDS_KEY);
                try {
                    HistoryUpdater updater = new HistoryUpdater(database.getDatabaseAccess());
                    int count = updater.markSent(ids);
                    broadcastResult(ResultType.FINISHED_MARK_SENT, count);
                } catch (SQLException e) {
                    logger.error("DB-Error: %s", e, new Object[] { e.getLocalizedMessage() });
                }
            }
            break;
            case INSERT_TEST_DATA:
                intent.getIntExtra(EXTRA_COUNT_INSERT_KEY, 0);
                break;
        }
    }

    /**
     * Queues opening the database for reading and writing; history actions queued later use the
     * access it stores.
     */
    public static void startWritableDb(Context context) {
        Intent intent = new Intent(context, DBService.class);
        intent.setAction(NameUtils.enumAction(Action.START_WRITABLE_DB_WBS));
        JobIntentService.enqueueWork(context, DBService.class, JOB_ID, intent);
    }

    public static void deleteHistoryEntries(Context context, long[] historyEntries) {
        Intent intent = new Intent(context, DBService.class);
        intent.setAction(NameUtils.enumAction(Action.DELETE_HISTORY_ENTRIES));
        intent.putExtra(EXTRA_DATA_IDS_KEY, historyEntries);
        JobIntentService.enqueueWork(context, DBService.class, JOB_ID, intent);
    }

    private void broadcastResult(ResultType resultType, int count) {
        // The action is the qualified name of the ResultType value, and the count is put under
        // EXTRA_COUNT_AFFECTED_KEY.
        Intent intent = new Intent(NameUtils.qualifiedName(resultType.getClass(), resultType.name()));
        intent.putExtra(EXTRA_COUNT_AFFECTED_KEY, count);
        sendBroadcast(intent);
    }
}
