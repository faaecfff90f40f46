/*
 * Converts a cursor row of the scan table into a DetailedEntry. Each column is read at the
 * position given by its RecordColumn ordinal, so the query's column list must follow the enum
 * order. The stored DATA text decides the payload type, and the remaining columns fill the
 * summary, timestamps, response, UUID, actions and options.
 */
package app.db.job;

import android.database.Cursor;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.DataValue;
import app.model.ImageArrayValue;
import app.model.TextValue;
import app.scan.datawedge.CursorUtils;
import db.query.SelectQuery;
import db.schema.Column;

/**
 * The scan item table row mapper.
 */
public final class ScanRowMapper extends SelectQuery {

    /**
     * Constructor.
     *
     * @param tableName The table name.
     * @param columns   The table columns.
     */
    public ScanRowMapper(String tableName, Column[] columns) {
        super(tableName, columns);
    }

    @Override
    public final Object readRow(Cursor cursor) {

        // _ID
        long rowId = CursorUtils.readLong(cursor, RecordColumn._ID.ordinal(), true, -1);

        // Instanciate the entry
        DetailedEntry result = new DetailedEntry(rowId);

        // DATA & CHARSET
        result.payload = new DataValue();
        // DATA is first parsed as a JSON array. Text that parses becomes an ImageArrayValue. Plain
        // text such as "ABC123" throws JSONException and is kept as a TextValue with the stored
        // charset. Any text that happens to be a valid JSON array, such as "[1,2]", is therefore
        // read as image data.
        String data = CursorUtils.readString(cursor, RecordColumn.DATA.ordinal(), true);
        String charset = CursorUtils.readString(cursor, RecordColumn.DATA_CHARSET.ordinal(), false);
        if (data != null) {

            // Create json array
            try {
                JSONArray jsonArray = new JSONArray(data);
                ImageArrayValue imageValue = new ImageArrayValue(jsonArray);
                result.payload = imageValue;
            } catch (JSONException e) {
                result.payload = new TextValue(data, charset);
            }
        } else {
            // A null DATA yields a text payload with the default encoding, so every branch leaves
            // payload non-null.
            result.payload = new TextValue(null, DataValue.DEFAULT_ENCODING);
        }

        // DATA_SUMMARY
        result.dataSummary = CursorUtils.readString(cursor, RecordColumn.DATA_SUMMARY.ordinal(), false);

        // SCAN TIME
        result.timestampScan = CursorUtils.readLong(cursor, RecordColumn.TIMESTAMP_SCAN.ordinal(), true, 0L);

        // SENT TIME
        result.timestampSent = CursorUtils.readLong(cursor, RecordColumn.TIMESTAMP_SENT.ordinal(), false, 0L);

        // RECEIVED TIME
        result.timestampReceived = CursorUtils.readLong(cursor, RecordColumn.TIMESTAMP_RECEIVED.ordinal(), false, 0L);

        // RESPONSE
        result.response = CursorUtils.readString(cursor, RecordColumn.RESPONSE.ordinal(), false);

        // UUID
        String uuidStr = CursorUtils.readString(cursor, RecordColumn.UUID.ordinal(), false);
        UUID uuid = null;
        // An unparsable UUID string is dropped, and uuid stays null instead of failing the row.
        if (uuidStr != null) {
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        result.uuid = uuid;

        // Actions
        result.actions = CursorUtils.readString(cursor, RecordColumn.ACTIONS.ordinal(), false);

        // Options
        result.options = CursorUtils.readString(cursor, RecordColumn.OPTIONS.ordinal(), false);

        return result;
    }

}
