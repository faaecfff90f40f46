/*
 * Brings the T_FEEDBACK table up to date from a stored schema version. migrate() relies on switch
 * fall-through: listed older versions create the table and then, like 406, reach the ALTER that
 * adds TIMESTAMP_RECEIVED; 407 and 409 return with nothing to do, and any other version throws.
 */
package app.db.job;

import android.database.sqlite.SQLiteDatabase;

import util.StringUtils;
import app.logging.Logger;

public final class FeedbackTableSchema {
    public static final int BASE_VERSION;

    static {
        BASE_VERSION = 0;
        Logger log = DbManager.LOG;
    }

    public static void migrate(SQLiteDatabase database, int version) throws Exception {
        switch (version) {
            case 1:
            case 30:
            case 34:
            case 39:
            case 400:
            case 404:
                // The CREATE lists every FeedbackColumn except TIMESTAMP_RECEIVED and ROWID, and
                // declares a foreign key from _ID_DATA to T_DATA._ID with ON DELETE CASCADE.
                StringBuilder sb = new StringBuilder(String.format("CREATE TABLE %s (%n", "T_FEEDBACK"));
                sb.append(String.format("  %s INTEGER PRIMARY KEY AUTOINCREMENT%n", FeedbackColumn._ID)).append(String.format(", %s INTEGER  NOT NULL%n", FeedbackColumn._ID_DATA)).append(String.format(", %s TEXT     NOT NULL%n", FeedbackColumn.ADDIN_ID)).append(String.format(", %s TEXT         NULL%n", FeedbackColumn.ADDIN_NAME)).append(String.format(", %s TEXT     NOT NULL%n", FeedbackColumn.TYPE)).append(String.format(", %s TEXT         NULL%n", FeedbackColumn.DATA)).append(String.format(", %s TEXT         NULL%n", FeedbackColumn.CODE)).append(String.format(", %s TEXT         NULL%n", FeedbackColumn.SOURCE)).append(String.format(", FOREIGN KEY (%s) REFERENCES %s(%s) ON DELETE CASCADE%n", FeedbackColumn._ID_DATA, "T_DATA", RecordColumn._ID)).append(")");
                database.execSQL(sb.toString());
                break;
            case 406:
                break;
            case 407:
            case 409:
                // return rather than break, so these versions skip the ALTER below.
                return;
            default:
                // Any unlisted version, such as 405, ends here.
                throw new Exception(StringUtils.withPrefix(version, "Unsupported version "));
        }
        // Reached after the create and for 406, so every migrated table ends with the same
        // columns.
        database.execSQL("ALTER TABLE T_FEEDBACK ADD COLUMN " + FeedbackColumn.TIMESTAMP_RECEIVED + " INTEGER NULL;");
    }
}
