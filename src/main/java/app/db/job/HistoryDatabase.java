/*
 * Runs the scan-history reads and writes on one SQLiteDatabase: storing scans and the feedback for
 * them, updating send and feedback state, trimming T_DATA to a row limit, summarizing and listing
 * rows, and exporting rows to a file. Most methods build a query object on T_DATA or T_FEEDBACK,
 * set its filter, order or limit, and run it against the shared database field. trimToLimit and
 * updateAuxFeedbackError group several statements in a transaction. exportData streams rows
 * through a CsvExportWriter or XlsxExportWriter and uses the DbJob held by its callback both to
 * report progress and to detect cancellation.
 */
package app.db.job;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.camera.core.impl.ExportWriterOrTableItem;

import app.camera.Holder;
import db.schema.Column;
import util.StringUtils;
import app.dispatch.ResponseCallback;
import app.logging.Logger;
import app.model.DataValue;
import addin.pairing.Feedback;
import addin.pairing.FeedbackMessage;
import addin.pairing.FeedbackType;
import db.query.DeleteQuery;
import db.query.FilterQuery;
import db.query.SelectQuery;

import com.milerio.android.bluescanner.office.connections.ConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class HistoryDatabase {
    public final FeedbackTableSchema feedbackTable;
    public final DataTable dataTable;
    public final SQLiteDatabase database;

    static {
        // touches the shared logger so DbManager is initialized first
        Logger log = DbManager.LOG;
    }

    public HistoryDatabase(SQLiteDatabase database) {
        this.database = database;
        dataTable = new DataTable();
        feedbackTable = new FeedbackTableSchema();
        int version = DatabaseVersions.DB_VERSION;
    }

    /**
     * Deletes T_DATA rows so that at most limit remain and returns how many were deleted. Example:
     * 120 rows and limit 100 give excess 20, so 20 ids are selected in _ID order and deleted.
     * Counting, selecting and deleting share one transaction, so the count and the delete see the
     * same table.
     */
    public final int trimToLimit(int limit) {
        int result = 0;
        int excess = 0;

        try {
            database.beginTransaction();
            dataTable.getClass();
            Column column = new Column("COUNT_TOTAL", "count(*)");
            // Single-value query on count(*) over T_DATA.
            int cnt = (Integer) new DbIntColumnQuery(new Column[]{column}, column).querySingle(database);
            // excess stays 0 when the table already fits, which skips both the select and the
            // delete, and the method returns 0.
            if (limit < cnt) {
                excess = cnt - limit;
            }
            List<Long> ids = new ArrayList<>();
            if (excess > 0) {
                FeedbackMessage orderBy = new FeedbackMessage(1, RecordColumn._ID.name(), true);
                SelectQuery query = DataTable.tableSpec();
                query.order = orderBy;
                query.limit = excess;
                ids = (List<Long>) query.queryList(database);
                // excess is reset to the number of ids actually returned, so the array below
                // matches the list.
                excess = ids.size();
            }
            if (excess > 0) {
                long[] idArray = new long[excess];
                for (int i = 0; i < excess; i++) {
                    idArray[i] = ids.get(i);
                }
                result = deleteDataByIds(idArray);
            }
            // Reached only without an exception; otherwise endTransaction rolls the delete back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Builds an IN clause over _ID from the given ids and returns the row count reported by
     * executeDelete; null or empty ids leave where unset.
     */
    public final int deleteDataByIds(long[] ids) {
        int rows;
        dataTable.getClass();
        DeleteQuery deleteQuery = new DeleteQuery("T_DATA");

        if (!(ids == null || ids.length <= 0)) {
            deleteQuery.where = Holder.buildInClause(RecordColumn._ID.name(), ids);
        }
        rows = deleteQuery.executeDelete(database);
        return rows;
    }

    /**
     * Writes T_DATA rows in _ID order to the request's file, one output row per data row, and
     * returns how many rows were written. Only CSV and XLSX are accepted; any other format throws
     * before the database is read.
     */
    public final int exportData(long[] ids, ExportRequest exportRequest, ResponseCallback progressListener) throws IOException {
        ExportWriterOrTableItem exportTarget;

        Cursor cursor = null;
        dataTable.getClass();
        SQLiteDatabase db = this.database;
        switch (exportRequest.format) {
            case CSV: {
                CsvExportWriter csvWriter = new CsvExportWriter(2, exportRequest);
                exportTarget = csvWriter;
                // Starts with no open writer and an empty row buffer. For CSV, open() opens the
                // file.
                csvWriter.writer = null;
                csvWriter.row = new ArrayList<>();
                csvWriter.escapeNewlines = false;
                break;
            }
            case XLSX:
                exportTarget = new XlsxExportWriter(2, exportRequest);
                break;
            default:
                throw new RuntimeException("Unsupported export format");
        }
        int count = 0;
        DbJobSet select = null;
        // A null or empty ids array selects every row; otherwise only listed ids are written,
        // checked through a DbJobSet.
        if (!(ids == null || ids.length == 0)) {
            select = new DbJobSet();
            for (long id : ids) {
                select.add(id);
            }
        }
        try {
            cursor = db.rawQuery("SELECT _ID, DATA FROM T_DATA ORDER BY _ID", null);
            // open() runs only when the query returns a row, so an empty T_DATA opens no CSV file
            // and returns 0, while a selection matching no row leaves an opened file with no rows.
            if (cursor.moveToFirst()) {
                exportTarget.open();
                boolean cancelled;
                do {
                    long id = cursor.getLong(0);
                    if (select == null || select.contains(id)) {
                        String value = cursor.getString(1);
                        try {
                            // DATA is expected to be a JSON array of objects with value and type
                            // keys. Example: [{"value":"A1","type":"text"}] gives one field, A1.
                            JSONArray fields = new JSONArray(value);
                            int i = 0;
                            while (true) {
                                int length = fields.length();
                                if (i >= length) {
                                    break;
                                }
                                try {
                                    exportTarget.addField(fields.getJSONObject(i).getString("value"), fields.getJSONObject(i).getString("type"));
                                } catch (Exception e) {
                                    // An element without value or type, or one that is not an
                                    // object, still yields one field: the exception's message,
                                    // with a null type.
                                    exportTarget.addField(e.getLocalizedMessage(), null);
                                }
                                i++;
                            }
                        } catch (Exception e2) {
                            // DATA that is not a JSON array is written whole as a single field.
                            exportTarget.addField(value, null);
                        }
                        exportTarget.endRow();
                        // Counts only written rows; progress is reported with this count after
                        // every written row.
                        count++;
                        ((DbJob) progressListener.job).setStatusAndNotify(DbJobState.PROGRESS, count);
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    // Cancellation is read under the job's lock only after moving to the next row,
                    // so a written row is always complete; rows outside the selection also pass
                    // this check.
                    DbJob job = (DbJob) progressListener.job;
                    synchronized (job) {
                        cancelled = job.cancelled;
                    }
                } while (!cancelled);
            }
        } catch (Throwable e) {
            // On any failure the cursor and writer are closed, an IOException from closing is only
            // logged, and the original Throwable is rethrown.
            if (cursor != null) {
                cursor.close();
            }
            try {
                exportTarget.close();
            } catch (IOException e4) {
                DataTable.log.logThrowable("DBTable_Data.export$close() failed", e4);
            }
            throw e;
        }
        // The success path repeats the same cleanup before returning the count.
        cursor.close();
        try {
            exportTarget.close();
        } catch (IOException e3) {
            DataTable.log.logThrowable("DBTable_Data.export$close() failed", e3);
        }
        return count;
    }

    /**
     * Stores a scan in T_DATA with the current time as scan time and returns a ScanRecord carrying
     * the new row id. Sent and received times, response and feedback flags are copied from a
     * freshly made DetailedEntry, so they hold whatever that class starts with.
     */
    public final ScanRecord insertData(app.scan2.ScanRecord scanResult) {
        SQLiteDatabase db = this.database;
        DetailedEntry entry = new DetailedEntry();
        entry.payload = new DataValue(scanResult.content.value);
        entry.dataSummary = scanResult.summary;
        entry.timestampScan = System.currentTimeMillis();
        entry.uuid = scanResult.uniqueId;
        entry.actions = scanResult.subtitle;
        entry.options = scanResult.footer;
        dataTable.getClass();
        new DataInsertQuery("T_DATA");
        ContentValues contentValues = new ContentValues();
        contentValues.put(RecordColumn.DATA.name(), entry.payload.getValue());
        contentValues.put(RecordColumn.DATA_CHARSET.name(), entry.payload.getEncoding());
        contentValues.put(RecordColumn.DATA_SUMMARY.name(), entry.dataSummary);
        contentValues.put(RecordColumn.TIMESTAMP_SCAN.name(), entry.timestampScan);
        contentValues.put(RecordColumn.UUID.name(), entry.uuid.toString());
        contentValues.put(RecordColumn.ACTIONS.name(), entry.actions);
        contentValues.put(RecordColumn.OPTIONS.name(), entry.options);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be stored.
        long insert = db.insert("T_DATA", null, contentValues);
        if (insert == -1) {
            throw new SQLException(String.format("Cannot insert row into table %s: %n%s", "T_DATA", null));
        }
        // rowId is what later updateEntry calls use to find this row.
        ScanRecord record = new ScanRecord(0);
        record.dataSummary = entry.dataSummary;
        record.timestampScan = entry.timestampScan;
        record.timestampSent = entry.timestampSent;
        record.timestampReceived = entry.timestampReceived;
        record.response = entry.response;
        record.uuid = entry.uuid;
        record.actions = entry.actions;
        record.options = entry.options;
        record.auxFeedbackError = entry.auxFeedbackError;
        record.feedbackSuccess = entry.feedbackSuccess;
        record.feedbackError = entry.feedbackError;
        record.rowId = insert;
        return record;
    }

    /**
     * Stores one feedback item for a data row and, on success, writes the new id and dataId back
     * into the feedback object. The feedback has to be a FeedbackEntry, or the cast below throws
     * ClassCastException.
     */
    public final boolean insertFeedback(long dataId, Feedback feedback) {
        // -1 is the failure value of SQLiteDatabase.insert, so no data row exists and nothing is
        // written.
        if (dataId == -1) {
            return false;
        }
        BaseBundle bundle = new Bundle();
        bundle.putLong("ARG_ID_DATA", dataId);
        feedbackTable.getClass();
        new FeedbackInsertQuery("T_FEEDBACK");
        FeedbackEntry feedbackEntry = (FeedbackEntry) feedback;
        ContentValues contentValues = new ContentValues();
        // The id goes into a Bundle and back with the same key, so idData equals dataId.
        long idData = bundle.getLong("ARG_ID_DATA", -1L);

        contentValues.put(FeedbackColumn._ID_DATA.name(), Long.valueOf(idData));
        contentValues.put(FeedbackColumn.ADDIN_ID.name(), feedbackEntry.addinInfo.first);
        contentValues.put(FeedbackColumn.ADDIN_NAME.name(), feedbackEntry.addinInfo.second);
        contentValues.put(FeedbackColumn.TYPE.name(), feedbackEntry.type);
        contentValues.put(FeedbackColumn.DATA.name(), feedbackEntry.data);
        contentValues.put(FeedbackColumn.CODE.name(), feedbackEntry.code);
        contentValues.put(FeedbackColumn.SOURCE.name(), feedbackEntry.source);
        contentValues.put(FeedbackColumn.TIMESTAMP_RECEIVED.name(), Long.valueOf(feedbackEntry.timestampReceived));
        long insert = database.insert("T_FEEDBACK", null, contentValues);
        if (insert == -1) {
            throw new SQLException(String.format("Cannot insert row into table %s: %n%s", "T_FEEDBACK", feedback));
        }
        feedback.id = insert;
        feedback.dataId = dataId;
        return true;
    }

    /**
     * Lists T_DATA rows with id, summary, timestamps, response and uuid, plus two computed
     * columns, FB_SUCCESS and FB_ERROR.
     */
    public final ArrayList queryFeedbackCounts() {
        ArrayList allConnections = ConnectionManager.getInstance().getAllConnections();

        dataTable.getClass();
        // Each flag is built by buildExistsFilter over all current connections, for success and
        // error feedback respectively.
        Column column = new Column("FB_SUCCESS", DataTable.buildExistsFilter(allConnections, FeedbackType.SUCCESS));
        Column column2 = new Column("FB_ERROR", DataTable.buildExistsFilter(allConnections, FeedbackType.ERROR));
        SelectQuery query = new FeedbackRowMapper(new Column[]{DataTable.idColumn, DataTable.summaryColumn, DataTable.scanTimeColumn, DataTable.sentTimeColumn, DataTable.receivedTimeColumn, DataTable.responseColumn, DataTable.uuidColumn, column, column2}, column, column2);
        String name = RecordColumn._ID.name();
        query.order = new FeedbackMessage(1, name, false);
        return query.queryList(database);
    }

    /**
     * Counts all T_DATA rows by send state in a single pass.
     */
    public final HistorySummary queryHistorySummary() {
        Cursor cursor = null;
        SQLiteDatabase database = this.database;
        dataTable.getClass();
        HistorySummary historySummary = new HistorySummary();
        try {
            cursor = database.rawQuery("SELECT " + RecordColumn._ID.name() + ", " + RecordColumn.TIMESTAMP_SENT.name() + ", " + RecordColumn.TIMESTAMP_RECEIVED.name() + ", " + RecordColumn.AUX_FB_ERROR.name() + " FROM T_DATA", null);
            if (cursor.moveToFirst()) {
                long oldestId = Long.MAX_VALUE;

                do {
                    historySummary.total++;
                    long id = cursor.getLong(0);
                    // A row counts as sent when TIMESTAMP_SENT is positive and as confirmed when
                    // TIMESTAMP_RECEIVED is also positive; a received time without a sent time
                    // still counts as UNSENT.
                    boolean isSent = cursor.getLong(1) > 0;
                    boolean isReceived = cursor.getLong(2) > 0;
                    boolean hasError = cursor.getInt(3) != 0;
                    SendState sendState;
                    if (!isSent) {
                        sendState = SendState.UNSENT;
                    } else {

                        sendState = isReceived ? SendState.SENT_CONFIRMED : SendState.SENT;
                    }
                    // Confirmed rows are counted as sent too, and a non-zero AUX_FB_ERROR keeps a
                    // row out of the Ok counts. Example: one sent and received row without error
                    // plus one sent, unreceived row with error give total 2, sent 2, confirmed 1,
                    // sentOk 1, confirmedOk 1.
                    switch (sendState) {
                        case SENT_CONFIRMED:
                            historySummary.confirmed++;
                            historySummary.sent++;
                            if (!hasError) {
                                historySummary.confirmedOk++;
                                historySummary.sentOk++;
                            }
                            break;
                        case SENT:
                            historySummary.sent++;
                            if (!hasError) {
                                historySummary.sentOk++;
                            }
                            break;
                        default:
                            break;
                    }
                    // Keeps the state of the row with the smallest _ID; with no rows, oldestState
                    // stays UNSENT from the HistorySummary constructor.
                    if (oldestId > id) {
                        historySummary.oldestState = sendState;
                        oldestId = id;
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed on both the success and the failure path.
            if (cursor != null) {
                cursor.close();
            }
            return historySummary;
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    /**
     * Returns all T_FEEDBACK rows for one data row, ordered by their own _ID.
     */
    public final ArrayList queryFeedbackByDataId(long dataId) {
        feedbackTable.getClass();
        SelectQuery query = new FeedbackCursorReader("T_FEEDBACK", null);
        query.filter = Holder.buildEquals(dataId, FeedbackColumn._ID_DATA.name());
        String name = FeedbackColumn._ID.name();
        query.order = new FeedbackMessage(1, name, true);
        return query.queryList(this.database);
    }

    /**
     * Returns one T_DATA row that still needs work, with no explicit order.
     */
    public final DetailedEntry queryUnsentData(long afterId, boolean afterConfirmed) {
        Holder holder = new Holder(RecordColumn.TIMESTAMP_SENT.name() + " IS NULL", 9);
        Holder holder2 = new Holder(RecordColumn.TIMESTAMP_RECEIVED.name() + " IS NULL", 9);
        // With afterConfirmed, a row whose TIMESTAMP_RECEIVED is null qualifies even if it was
        // sent.
        if (afterConfirmed) {
            holder = new Holder(holder, "OR", holder2);
        }
        // -1 means no lower bound; otherwise the bound is inclusive. Example: afterId 42 combines
        // the condition above by AND with _ID >= 42.
        if (afterId != -1) {
            holder = new Holder(holder, "AND", new Holder(RecordColumn._ID.name() + " >= " + afterId, 9));
        }
        dataTable.getClass();
        SelectQuery selectQuery = new ScanRowMapper("T_DATA", null);
        selectQuery.filter = holder;
        selectQuery.limit = 1;
        return (DetailedEntry) selectQuery.querySingle(database);
    }

    /**
     * Writes the entry back to its row, found by rowId, through DataValuesBuilder.
     */
    public final void updateData(DetailedEntry detailedEntry) {
        String name = RecordColumn._ID.name();
        Holder filter = Holder.buildEquals(detailedEntry.rowId, name);
        dataTable.getClass();
        DataValuesBuilder updateQuery = new DataValuesBuilder();
        updateQuery.filter = filter;
        int executeUpdate = updateQuery.executeUpdate(database, detailedEntry);
        // Exactly one row must change; zero or more than one throws SQLException.
        if (executeUpdate == 0) {
            throw new SQLException(String.format("Cannot update row in table %s: %n%s", "T_DATA", detailedEntry));
        } else if (executeUpdate > 1) {
            throw new SQLException(String.format("Internal Error: More than one record affected in table %s: %n%s", "T_DATA", detailedEntry));
        }
    }

    /**
     * Recomputes AUX_FB_ERROR from error feedback of all current connections, for the given ids
     * or, when ids is null or empty, with no WHERE at all.
     */
    public final void updateAuxFeedbackError(long[] ids) {
        ArrayList allConnections = ConnectionManager.getInstance().getAllConnections();

        dataTable.getClass();
        String concat = StringUtils.concat("UPDATE T_DATA SET ", RecordColumn.AUX_FB_ERROR.name(), "=", DataTable.buildExistsFilter(allConnections, FeedbackType.ERROR));
        FilterQuery filterQuery = new FilterQuery();
        filterQuery.where = null;
        if (!(ids == null || ids.length <= 0)) {
            filterQuery.where = Holder.buildInClause(RecordColumn._ID.name(), ids);
        }
        Holder holder = filterQuery.where;
        // The IN-clause arguments are run in chunks of 100, rounded up: 250 ids give (250 + 99) /
        // 100 = 3 chunks, and 100 ids give 1.
        int chunkCount = (holder == null || holder.third == null) ? 0 : (((String[]) holder.third).length + 99) / 100;
        // With no filter or a single chunk, one statement is enough and no transaction is started.
        if (chunkCount <= 1) {
            if (holder != null) {
                this.database.execSQL(concat + " WHERE " + holder, (String[]) holder.third);
            } else {
                this.database.execSQL(concat);
            }
            return;
        }
        // A transaction the caller already holds is joined, not started, so begin, success and end
        // are left to the caller.
        boolean inTransaction = this.database.inTransaction();
        try {
            if (!inTransaction) {
                this.database.beginTransaction();
            }
            // Each chunk gets its own placeholders and argument slice from the holder.
            for (int i3 = 0; i3 < chunkCount; i3++) {
                this.database.execSQL(concat + " WHERE " + holder.buildPlaceholders(i3), holder.getChunk(i3));
            }
            if (!inTransaction) {
                this.database.setTransactionSuccessful();
            }
        } finally {
            if (!inTransaction) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Writes the ScanRecord's timestamp values back to its row by rowId; zero or more than one
     * changed row throws SQLException.
     */
    public final void updateEntry(ScanRecord jobItem) {
        String name = RecordColumn._ID.name();
        Holder filter = Holder.buildEquals(jobItem.rowId, name);
        dataTable.getClass();
        TimestampValuesBuilder updateQuery = new TimestampValuesBuilder();
        updateQuery.filter = filter;
        int executeUpdate = updateQuery.executeUpdate(database, jobItem);
        if (executeUpdate == 0) {
            throw new SQLException(String.format("Cannot update row in table %s: %n%s", "T_DATA", jobItem));
        } else if (executeUpdate > 1) {
            throw new SQLException(String.format("Internal Error: More than one record affected in table %s: %n%s", "T_DATA", jobItem));
        }
    }
}
