/*
 * Creates and upgrades the scan-history SQLite schema. It has a T_DATA table of scans, a
 * T_FEEDBACK table whose rows belong to a T_DATA row through a cascading foreign key, and a T_LOG
 * table. SQLiteOpenHelper calls onConfigure on each opened connection, then onCreate for a new
 * database file or onUpgrade when the stored version is older. Column names are the enum constants
 * formatted through %s. Upgrade work is delegated to DataTable and FeedbackTableSchema, and a
 * failure is logged rather than thrown.
 */
package app.db.job;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.Logger;

import com.milerio.android.TApplication;

public final class HistoryDbHelper extends SQLiteOpenHelper {

    /** The local logger. */
    public static final Logger LOG = DbManager.LOG;

    public HistoryDbHelper(Context context, String dbName,
                           SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, dbName, factory, dbVersion);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off on each new connection. Without this call, the ON DELETE
        // CASCADE on T_FEEDBACK would not remove feedback rows when their scan row is deleted.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        LOG.debug("+++ create database table: %s", "T_DATA");
        RecordColumn dataId = RecordColumn._ID;
        // T_DATA columns follow RecordColumn's declaration order from _ID through AUX_FB_ERROR.
        // ScanRowMapper reads cursor positions by RecordColumn ordinal, so keep the two in step.
        // %n inserts the platform line separator, which SQLite treats as whitespace.
        db.execSQL(String.format("CREATE TABLE %s (%n", "T_DATA")
                + String.format("  %s INTEGER PRIMARY KEY AUTOINCREMENT%n", dataId)
                + String.format(", %s TEXT     NOT NULL%n", RecordColumn.DATA)
                + String.format(", %s TEXT         NULL%n", RecordColumn.DATA_CHARSET)
                + String.format(", %s TEXT         NULL%n", RecordColumn.DATA_SUMMARY)
                + String.format(", %s INTEGER  NOT NULL%n", RecordColumn.TIMESTAMP_SCAN)
                + String.format(", %s INTEGER      NULL%n", RecordColumn.TIMESTAMP_SENT)
                + String.format(", %s INTEGER      NULL%n", RecordColumn.TIMESTAMP_RECEIVED)
                + String.format(", %s TEXT         NULL%n", RecordColumn.RESPONSE)
                + String.format(", %s TEXT         NULL%n", RecordColumn.UUID)
                + String.format(", %s TEXT         NULL%n", RecordColumn.ACTIONS)
                + String.format(", %s TEXT         NULL%n", RecordColumn.OPTIONS)
                + String.format(", %s INTEGER (1)  NULL%n", RecordColumn.AUX_FB_ERROR) + ")");

        LOG.debug("+++ create database table: %s", "T_FEEDBACK");
        FeedbackColumn feedbackDataId = FeedbackColumn._ID_DATA;
        // Each feedback row must name an existing T_DATA _ID. Deleting that scan row deletes its
        // feedback rows through the cascade.
        db.execSQL(String.format("CREATE TABLE %s (%n", "T_FEEDBACK")
                + String.format("  %s INTEGER PRIMARY KEY AUTOINCREMENT%n", FeedbackColumn._ID)
                + String.format(", %s INTEGER  NOT NULL%n", feedbackDataId)
                + String.format(", %s TEXT     NOT NULL%n", FeedbackColumn.ADDIN_ID)
                + String.format(", %s TEXT         NULL%n", FeedbackColumn.ADDIN_NAME)
                + String.format(", %s TEXT     NOT NULL%n", FeedbackColumn.TYPE)
                + String.format(", %s TEXT         NULL%n", FeedbackColumn.DATA)
                + String.format(", %s TEXT         NULL%n", FeedbackColumn.CODE)
                + String.format(", %s TEXT         NULL%n", FeedbackColumn.SOURCE)
                + String.format(", %s INTEGER      NULL%n", FeedbackColumn.TIMESTAMP_RECEIVED)
                + String.format(", FOREIGN KEY (%s) REFERENCES %s(%s) ON DELETE CASCADE%n", feedbackDataId, "T_DATA", dataId) + ")");

        LOG.debug("+++ create database table: %s", "T_LOG");
        db.execSQL(String.format("CREATE TABLE %s (%n", "T_LOG")
                + String.format("  %s INTEGER PRIMARY KEY AUTOINCREMENT%n", LogColumn._ID)
                + String.format(", %s INTEGER    NOT NULL%n", LogColumn.TIMESTAMP_LOG)
                + String.format(", %s TEXT       NOT NULL%n", LogColumn.ACTION)
                + String.format(", %s INTEGER    NOT NULL%n", LogColumn.SCAN_ID)
                + String.format(", %s TEXT           NULL%n", LogColumn.SCANNER_ID)
                + String.format(", %s TEXT           NULL%n", LogColumn.SCANNER_TYPE)
                + String.format(", %s TEXT       NOT NULL%n", LogColumn.DATA)
                + String.format(", %s TEXT           NULL%n", LogColumn.DATA_CHARSET)
                + String.format(", %s TEXT           NULL%n", LogColumn.DATA_SUMMARY)
                + String.format(", %s TEXT           NULL%n", LogColumn.RESPONSE)
                + String.format(", %s TEXT           NULL%n", LogColumn.INFO) + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // All steps share one try block. An exception from DataTable.upgrade skips the feedback
        // migration and the version check. The catch only logs, so onUpgrade returns normally and
        // the helper still records the new version.
        try {

            Object[] params;

            params = new Object[]{"T_DATA"};
            LOG.info("upgrade database table: %s", params);
            DataTable.upgrade(db, oldVersion);

            params = new Object[]{"T_FEEDBACK"};
            LOG.info("upgrade database table: %s", params);
            FeedbackTableSchema.migrate(db, oldVersion);

            params = new Object[]{"T_LOG"};
            LOG.info("upgrade database table: %s", params);
            // No log table upgrade, only the known versions are accepted
            if (oldVersion != 1 &&
                    oldVersion != 30 &&
                    oldVersion != 34 &&
                    oldVersion != 39 &&
                    oldVersion != 400 &&
                    oldVersion != 404 &&
                    oldVersion != 409 &&
                    oldVersion != 406 &&
                    oldVersion != 407) {
                throw new Exception("Unsupported version " + oldVersion);
            }

        } catch (Exception e) {
            TApplication.log.warnThrowable("Error upgrading database.", e);
        }
    }

}
