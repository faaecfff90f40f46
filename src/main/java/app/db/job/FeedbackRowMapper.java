/*
 * Maps one cursor row of T_DATA into a ScanRecord and adds two feedback flags read from columns
 * that the caller picks when building the mapper.
 */
package app.db.job;

import android.database.Cursor;

import java.util.UUID;

import app.scan.datawedge.CursorUtils;
import db.query.SelectQuery;
import db.schema.Column;

public final class FeedbackRowMapper extends SelectQuery {

    public final Column successColumn;

    public final Column errorColumn;

    /**
     * The success and error columns are fixed per mapper instance, so one class can serve queries
     * whose projections carry different feedback columns.
     */
    public FeedbackRowMapper(Column[] columns, Column success, Column error) {
        super("T_DATA", columns);
        successColumn = success;
        errorColumn = error;
    }

    @Override
    public final Object readRow(Cursor cursor) {
        // Positions come from indexOfColumn on this query's column list, not from RecordColumn
        // ordinals as in ScanRowMapper.
        final long id = CursorUtils.readLong(cursor, indexOfColumn(DataTable.idColumn), true, -1);
        ScanRecord record = new ScanRecord(id);
        record.dataSummary = CursorUtils.readString(cursor, indexOfColumn(DataTable.summaryColumn), false);
        record.timestampScan = CursorUtils.readLong(cursor, indexOfColumn(DataTable.scanTimeColumn), true, 0L);
        record.timestampSent = CursorUtils.readLong(cursor, indexOfColumn(DataTable.sentTimeColumn), false, 0L);
        record.timestampReceived = CursorUtils.readLong(cursor, indexOfColumn(DataTable.receivedTimeColumn), false, 0L);
        record.response = CursorUtils.readString(cursor, indexOfColumn(DataTable.responseColumn), false);
        // A missing or malformed UUID leaves uuid null instead of failing the row. For example,
        // "abc" makes UUID.fromString throw IllegalArgumentException, and that exception is
        // swallowed.
        String uuidStr = CursorUtils.readString(cursor, indexOfColumn(DataTable.uuidColumn), false);
        UUID uuid = null;
        if (uuidStr != null) {
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        record.uuid = uuid;
        record.feedbackSuccess = CursorUtils.readBoolean(cursor, indexOfColumn(successColumn));
        record.feedbackError = CursorUtils.readBoolean(cursor, indexOfColumn(errorColumn));
        return record;
    }

}
