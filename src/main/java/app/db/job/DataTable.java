/*
 * Builds the SQL for the T_DATA scan table and upgrades its stored rows from older schema
 * versions. Three CREATE TABLE builders give the column sets used by successive rebuild steps.
 * upgrade enters a fall-through switch at the stored version and runs every later step in turn. A
 * rebuild step renames T_DATA to T_DATA_temp, creates the new table, copies the rows across and
 * drops the temporary table. migrateDataRaw works only on T_DATA_temp, so it must run between the
 * rename and the copy. buildExistsFilter returns a condition tied to T_DATA._ID, so it only makes
 * sense inside a query over T_DATA.
 */
package app.db.job;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.config.AppConfiguration;
import app.config.AppMode;
import app.model.DataValue;
import app.scan3.ScanResultData;
import app.util.SheetDelimiter;
import addin.pairing.FeedbackType;
import addin.pairing.PublishMessage;
import addin.pairing.PublishRequest2;
import db.schema.Column;
import app.logging.Logger;
import transfer.DatabaseException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataTable {
    public static final Logger log = DbManager.LOG;

    public static final String TABLE_DATA = "T_DATA";

    /**
     * Column handles built from RecordColumn enum names, so they match the column names used in
     * the SQL strings built below.
     */
    public static final Column idColumn = new Column(RecordColumn._ID.name());

    public static final Column summaryColumn = new Column(RecordColumn.DATA_SUMMARY.name());

    public static final Column scanTimeColumn = new Column(RecordColumn.TIMESTAMP_SCAN.name());

    public static final Column sentTimeColumn = new Column(RecordColumn.TIMESTAMP_SENT.name());

    public static final Column receivedTimeColumn = new Column(RecordColumn.TIMESTAMP_RECEIVED.name());

    public static final Column responseColumn = new Column(RecordColumn.RESPONSE.name());

    public static final Column uuidColumn = new Column(RecordColumn.UUID.name());

    /**
     * Returns a WHERE condition over T_DATA. The inner query takes this row's T_FEEDBACK entries
     * for the listed add-ins and groups them by ADDIN_ID. SQLite takes TYPE from the row that
     * holds each group's MAX(_ID), which is each add-in's newest feedback. The condition holds
     * when any listed add-in's newest feedback has the given type. Example: if add-in a has
     * feedback _ID 5 of type X and _ID 9 of type Y, its group yields 9 and Y, so the filter
     * matches for Y and not for X.
     */
    public static String buildExistsFilter(ArrayList<String> addinIds, FeedbackType type) {
        if (addinIds.size() > 0) {
            // Quotes inside an id are doubled so each id stays a single SQL literal.
            ArrayList<String> escapedIds = new ArrayList<>();
            for (Object addinId : addinIds) {
                escapedIds.add(String.valueOf(addinId).replace("'", "''"));
            }
            // Example: the ids a and o'k become 'a','o''k' inside the IN list.
            String ids = String.format("'%s'", TextUtils.join("','", escapedIds));
            return String.join("\n", new CharSequence[]{
                    String.format(Locale.getDefault(),
                            "EXISTS (SELECT 0 FROM ("),
                    String.format(Locale.getDefault(),
                            "SELECT MAX(%s), %s FROM %s WHERE %s=%s.%s AND %s IN (%s) GROUP BY %s",
                            FeedbackColumn._ID.name(), FeedbackColumn.TYPE.name(),
                            "T_FEEDBACK",
                            FeedbackColumn._ID_DATA.name(), TABLE_DATA, RecordColumn._ID.name(),
                            FeedbackColumn.ADDIN_ID.name(),
                            ids,
                            FeedbackColumn.ADDIN_ID.name()),
                    String.format(Locale.getDefault(),
                            ") WHERE TYPE='%s')", type.name())
            });
        } else {
            // With no add-ins the filter is the SQL literal 0, which is false, so no row passes
            // instead of the query getting an empty IN list.
            return "0";
        }
    }

    /**
     * Column set created by the version 1 step: raw bytes go in DATA_RAW and their encoding in
     * CHARSET. Each line ends with %n, the platform line separator, which SQLite reads as
     * whitespace.
     */
    public static String createTableV1() {
        return String.format("CREATE TABLE %s (%n", TABLE_DATA) +
                String.format(" %s INTEGER PRIMARY KEY AUTOINCREMENT%n", RecordColumn._ID) +
                String.format(",%s TEXT    NOT NULL%n", RecordColumn.DATA) +
                String.format(",%s BLOB    NOT NULL%n", RecordColumn.DATA_RAW) +
                String.format(",%s TEXT        NULL%n", RecordColumn.DATA_SUMMARY) +
                String.format(",%s TEXT        NULL%n", RecordColumn.CHARSET) +
                String.format(",%s INTEGER NOT NULL%n", RecordColumn.TIMESTAMP_SCAN) +
                String.format(",%s INTEGER     NULL%n", RecordColumn.TIMESTAMP_SENT) +
                String.format(",%s INTEGER     NULL%n", RecordColumn.TIMESTAMP_RECEIVED) +
                String.format(",%s TEXT        NULL%n", RecordColumn.RESPONSE) +
                ")";
    }

    /**
     * Column set created by the version 30 step: DATA_RAW is gone and DATA_CHARSET replaces
     * CHARSET.
     */
    public static String createTableV2() {
        return String.format("CREATE TABLE %s (%n", TABLE_DATA) +
                String.format(" %s INTEGER PRIMARY KEY AUTOINCREMENT%n", RecordColumn._ID) +
                String.format(",%s TEXT    NOT NULL%n", RecordColumn.DATA) +
                String.format(",%s TEXT        NULL%n", RecordColumn.DATA_CHARSET) +
                String.format(",%s TEXT        NULL%n", RecordColumn.DATA_SUMMARY) +
                String.format(",%s INTEGER NOT NULL%n", RecordColumn.TIMESTAMP_SCAN) +
                String.format(",%s INTEGER     NULL%n", RecordColumn.TIMESTAMP_SENT) +
                String.format(",%s INTEGER     NULL%n", RecordColumn.TIMESTAMP_RECEIVED) +
                String.format(",%s TEXT        NULL%n", RecordColumn.RESPONSE) +
                ")";
    }

    /**
     * Column set created by the step for versions 400 and 404: the V2 columns plus UUID. ACTIONS,
     * OPTIONS and AUX_FB_ERROR are not part of it, so the current layout is this table plus the
     * ALTER steps that follow that rebuild.
     */
    public static String createTableV3() {
        return String.format("CREATE TABLE %s (%n", TABLE_DATA) +
                String.format(" %s INTEGER PRIMARY KEY AUTOINCREMENT%n", RecordColumn._ID) +
                String.format(",%s TEXT    NOT NULL%n", RecordColumn.DATA) +
                String.format(",%s TEXT        NULL%n", RecordColumn.DATA_CHARSET) +
                String.format(",%s TEXT        NULL%n", RecordColumn.DATA_SUMMARY) +
                String.format(",%s INTEGER NOT NULL%n", RecordColumn.TIMESTAMP_SCAN) +
                String.format(",%s INTEGER     NULL%n", RecordColumn.TIMESTAMP_SENT) +
                String.format(",%s INTEGER     NULL%n", RecordColumn.TIMESTAMP_RECEIVED) +
                String.format(",%s TEXT        NULL%n", RecordColumn.RESPONSE) +
                String.format(",%s TEXT        NULL%n", RecordColumn.UUID) +
                ")";
    }

    /**
     * Describes T_DATA to the row-query layer by its table name and the _ID column only.
     */
    public static DbRowQuery tableSpec() {
        return new DbRowQuery(TABLE_DATA, new Column[]{
                idColumn
        });
    }

    /**
     * Folds each row's PREFIX and SUFFIX into DATA and DATA_RAW of T_DATA_temp, updating rows one
     * at a time by _ID. The current app mode picks the format, so rows migrate differently
     * depending on which mode is active while the upgrade runs.
     */
    public static void migrateDataRaw(SQLiteDatabase db) throws DatabaseException {
        Cursor cursor = null;
        try {
            String sql = "SELECT _ID, DATA, DATA_RAW, PREFIX, SUFFIX, TIMESTAMP_SCAN, CHARSET" +
                    " FROM " + "T_DATA_temp";
            cursor = db.rawQuery(sql, null);
            // moveToFirst is false for an empty table, so no row is updated then.
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    String data = cursor.getString(1);
                    byte[] data_raw = cursor.getBlob(2);
                    // Prefix and suffix pass through SheetDelimiter.decode before use, and a null
                    // result is treated as empty text below.
                    String prefix = SheetDelimiter.decode(cursor.getString(3));
                    String suffix = SheetDelimiter.decode(cursor.getString(4));
                    long timestampScan = cursor.getLong(5);
                    String charset = cursor.getString(6);

                    ContentValues values = new ContentValues();

                    AppConfiguration config = AppConfiguration.getInstance();
                    AppMode mode = config.getCurrentAppMode();
                    switch (mode) {
                        // In OFFICE mode the prefixed and suffixed text is wrapped in a
                        // DetailedEntry with the original scan time and turned into a publish
                        // message. The generated message replaces DATA, and DATA_RAW becomes its
                        // UTF-8 bytes, so the row's CHARSET plays no part here.
                        case OFFICE: {
                            DetailedEntry entry = new DetailedEntry();
                            entry.payload = new DataValue();
                            entry.payload = new DataValue((prefix != null ? prefix : "") + data + (suffix != null ? suffix : ""));
                            entry.timestampScan = timestampScan;
                            PublishRequest2 request = new PublishRequest2(entry, false);
                            Context context = (Context) AppConfiguration.getInstance().prefs.context;
                            PublishMessage message = new PublishMessage(request, context);
                            data = message.generate();
                            data_raw = data.getBytes(StandardCharsets.UTF_8);
                            values.put(RecordColumn.DATA.name(), data);
                            values.put(RecordColumn.DATA_RAW.name(), data_raw);
                            break;
                        }
                        default: {
                            // Outside OFFICE mode, prefix and suffix are encoded with the row's
                            // CHARSET, or with ScanResultData.DEFAULT_CHARSET when that is null or
                            // empty. If the charset name is not supported, the exception is caught
                            // and that part stays an empty array, so only the text column gains
                            // it.
                            byte[] prefix_raw = new byte[0];
                            try {
                                String defaultCharset = ScanResultData.DEFAULT_CHARSET;
                                if (prefix != null) {
                                    prefix_raw = prefix.getBytes(TextUtils.isEmpty(charset) ? defaultCharset : charset);
                                }
                            } catch (UnsupportedEncodingException e) {
                            }

                            byte[] suffix_raw = new byte[0];
                            try {
                                String defaultCharset = ScanResultData.DEFAULT_CHARSET;
                                if (suffix != null) {
                                    suffix_raw = suffix.getBytes(TextUtils.isEmpty(charset) ? defaultCharset : charset);
                                }
                            } catch (UnsupportedEncodingException e) {
                            }

                            // Example: a 1-byte prefix, 3 raw bytes and a 2-byte suffix give a
                            // 6-byte array, with the prefix at index 0, the data at 1 to 3 and the
                            // suffix at 4 and 5.
                            byte[] dataRaw2 = new byte[prefix_raw.length + data_raw.length + suffix_raw.length];
                            int dstIndex = 0;
                            for (byte b : prefix_raw) {
                                dataRaw2[dstIndex++] = b;
                            }
                            for (byte b : data_raw) {
                                dataRaw2[dstIndex++] = b;
                            }
                            for (byte b : suffix_raw) {
                                dataRaw2[dstIndex++] = b;
                            }

                            // DATA gets the same prefix, data and suffix join as the bytes, so
                            // text and bytes agree unless an encoding step was skipped.
                            values.put(RecordColumn.DATA.name(), (prefix != null ? prefix : "") + data + (suffix != null ? suffix : ""));
                            values.put(RecordColumn.DATA_RAW.name(), dataRaw2);
                        }
                    }

                    // Rows are matched by _ID with a bound argument rather than by putting the id
                    // into the SQL text.
                    String where = new StringBuilder()
                            .append(RecordColumn._ID).append("=?")
                            .toString();
                    String[] whereArgs = new String[]{String.valueOf(id)};
                    db.update("T_DATA_temp", values, where, whereArgs);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Brings T_DATA from oldVersion to the current layout, version 409, and throws for any version
     * it does not know. For example, oldVersion 406 adds ACTIONS, then OPTIONS, then AUX_FB_ERROR,
     * and stops at 409. A new step has to go just before case 409, keeping the chain without
     * breaks.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws Exception {
        AppConfiguration config = AppConfiguration.getInstance();

        // Each step falls through to all later steps.
        switch (oldVersion) {
            case 1: {
                // Rename, copy and drop share one transaction. endTransaction in the finally block
                // rolls back unless setTransactionSuccessful was reached, so a failure leaves
                // T_DATA as it was before this step.
                db.beginTransaction();
                try {
                    db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", "T_DATA", "T_DATA_temp"));
                    // DATA_SUMMARY is filled from DATA before migrateDataRaw changes DATA, so the
                    // summary keeps the scanned text without prefix, suffix or message wrapping.
                    db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT NULL", "T_DATA_temp", RecordColumn.DATA_SUMMARY));
                    db.execSQL(String.format("UPDATE %s SET %s = %s", "T_DATA_temp", RecordColumn.DATA_SUMMARY, RecordColumn.DATA));
                    migrateDataRaw(db);
                    db.execSQL(DataTable.createTableV1());
                    // _ID is not copied, so AUTOINCREMENT gives the rows new ids in order of scan
                    // time; the other two rebuild steps do the same.
                    db.execSQL("INSERT INTO " + DataTable.TABLE_DATA + " ("
                            + "  " + RecordColumn.DATA
                            + ", " + RecordColumn.DATA_RAW
                            + ", " + RecordColumn.DATA_SUMMARY
                            + ", " + RecordColumn.CHARSET
                            + ", " + RecordColumn.TIMESTAMP_SCAN
                            + ", " + RecordColumn.TIMESTAMP_SENT
                            + ", " + RecordColumn.TIMESTAMP_RECEIVED
                            + ", " + RecordColumn.RESPONSE
                            + ") SELECT "
                            + "  " + RecordColumn.DATA
                            + ", " + RecordColumn.DATA_RAW
                            + ", " + RecordColumn.DATA_SUMMARY
                            + ", " + RecordColumn.CHARSET
                            + ", " + RecordColumn.TIMESTAMP_SCAN
                            + ", " + RecordColumn.TIMESTAMP_SENT
                            + ", " + RecordColumn.TIMESTAMP_RECEIVED
                            + ", " + RecordColumn.RESPONSE
                            + " FROM T_DATA_temp ORDER BY " + RecordColumn.TIMESTAMP_SCAN
                    );
                    db.execSQL("DROP TABLE T_DATA_temp");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Rebuilds into the V2 columns: CHARSET is copied under the name DATA_CHARSET, and
            // DATA_RAW is not carried over.
            case 30: {
                db.beginTransaction();
                try {
                    db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", "T_DATA", "T_DATA_temp"));
                    db.execSQL(DataTable.createTableV2());
                    db.execSQL("INSERT INTO " + DataTable.TABLE_DATA + " ("
                            + "  " + RecordColumn.DATA
                            + ", " + RecordColumn.DATA_CHARSET
                            + ", " + RecordColumn.DATA_SUMMARY
                            + ", " + RecordColumn.TIMESTAMP_SCAN
                            + ", " + RecordColumn.TIMESTAMP_SENT
                            + ", " + RecordColumn.TIMESTAMP_RECEIVED
                            + ", " + RecordColumn.RESPONSE
                            + ") SELECT "
                            + "  " + RecordColumn.DATA
                            + ", " + RecordColumn.CHARSET + " AS " + RecordColumn.DATA_CHARSET
                            + ", " + RecordColumn.DATA_SUMMARY
                            + ", " + RecordColumn.TIMESTAMP_SCAN
                            + ", " + RecordColumn.TIMESTAMP_SENT
                            + ", " + RecordColumn.TIMESTAMP_RECEIVED
                            + ", " + RecordColumn.RESPONSE
                            + " FROM T_DATA_temp ORDER BY " + RecordColumn.TIMESTAMP_SCAN
                    );
                    db.execSQL("DROP TABLE T_DATA_temp");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            case 34: {
                // Only in OFFICE mode, and without its own transaction: a DATA value holding a
                // JSON object is replaced by the text of its data member, so {"data":"123"}
                // becomes 123. A missing data member also throws JSONException and leaves the row
                // as it is, and a non-string member is stored as its toString form.
                if (config.getCurrentAppMode() == AppMode.OFFICE) {
                    Cursor cursor1 = null;
                    try {
                        String sql = "SELECT _ID, DATA"
                                + " FROM " + TABLE_DATA;
                        cursor1 = db.rawQuery(sql, null);
                        if (cursor1.moveToFirst()) {
                            do {
                                long id = cursor1.getLong(0);
                                String data = cursor1.getString(1);
                                try {
                                    JSONObject hash = new JSONObject(data);
                                    Object matchData = hash.get("data");
                                    data = matchData.toString();
                                } catch (JSONException e) {
                                    // Rows that are not such JSON keep their data unchanged.
                                }

                                ContentValues values = new ContentValues();
                                values.put(RecordColumn.DATA.name(), data);

                                String where = new StringBuilder()
                                        .append(RecordColumn._ID).append("=?")
                                        .toString();
                                String[] whereArgs = new String[]{String.valueOf(id)};
                                db.update(TABLE_DATA, values, where, whereArgs);

                            } while (cursor1.moveToNext());
                        }
                    } finally {
                        if (cursor1 != null) cursor1.close();
                    }
                }
            }
            case 39: {
                // NOW_SENDING is added here, but the next rebuild creates T_DATA from
                // createTableV3 and copies only the listed columns, so this column and its values
                // do not reach the final table.
                db.execSQL("ALTER TABLE " + TABLE_DATA
                        + " ADD NOW_SENDING BOOLEAN NULL");
            }
            // Versions 400 and 404 share the rebuild into V3; UUID is not in the copy list, so it
            // stays NULL in every moved row.
            case 400:
            case 404: {
                db.beginTransaction();
                try {
                    db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", "T_DATA", "T_DATA_temp"));
                    db.execSQL(DataTable.createTableV3());
                    db.execSQL("INSERT INTO " + DataTable.TABLE_DATA + " ("
                            + "  " + RecordColumn.DATA
                            + ", " + RecordColumn.DATA_CHARSET
                            + ", " + RecordColumn.DATA_SUMMARY
                            + ", " + RecordColumn.TIMESTAMP_SCAN
                            + ", " + RecordColumn.TIMESTAMP_SENT
                            + ", " + RecordColumn.TIMESTAMP_RECEIVED
                            + ", " + RecordColumn.RESPONSE
                            + ") SELECT "
                            + "  " + RecordColumn.DATA
                            + ", " + RecordColumn.DATA_CHARSET
                            + ", " + RecordColumn.DATA_SUMMARY
                            + ", " + RecordColumn.TIMESTAMP_SCAN
                            + ", " + RecordColumn.TIMESTAMP_SENT
                            + ", " + RecordColumn.TIMESTAMP_RECEIVED
                            + ", " + RecordColumn.RESPONSE
                            + " FROM T_DATA_temp ORDER BY " + RecordColumn.TIMESTAMP_SCAN
                    );
                    db.execSQL("DROP TABLE T_DATA_temp");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Steps 406 to 408 each add one nullable column in place with ALTER TABLE, so existing
            // rows get NULL and no copy is needed.
            case 406: {
                // Actions column.
                db.execSQL("ALTER TABLE " + TABLE_DATA
                        + " ADD COLUMN " + RecordColumn.ACTIONS + " TEXT NULL;");
            }
            case 407: {
                // Options column.
                db.execSQL("ALTER TABLE " + TABLE_DATA
                        + " ADD COLUMN " + RecordColumn.OPTIONS + " TEXT NULL;");
            }
            case 408: {
                // Aux feedback error column.
                db.execSQL("ALTER TABLE " + TABLE_DATA
                        + " ADD COLUMN " + RecordColumn.AUX_FB_ERROR + " INTEGER (1) NULL;");
            }
            // 409 is the current version: entering here, or falling through to here, ends the
            // upgrade.
            case 409:
                break;

            // Any other number, such as 35 or 410, throws, so a version that lies between known
            // steps is not moved up to the next step.
            default:
                throw new Exception("Unsupported version " + oldVersion);
        }
    }
}
