/*
 * Turns one cursor row of feedback into a Feedback object for the select query it extends. Columns
 * are read by FeedbackColumn ordinal, so the select's column order must follow the order in which
 * that enum declares its constants.
 */
package app.db.job;

import android.database.Cursor;

import addin.pairing.Feedback;
import app.scan.datawedge.CursorUtils;
import db.query.SelectQuery;
import db.schema.Column;

final public class FeedbackCursorReader extends SelectQuery {

    public FeedbackCursorReader(String tableName, Column[] columns) {
        super(tableName, columns);
    }

    @Override
    public final Object readRow(Cursor cursor) {

        long _ID = CursorUtils.readLong(cursor, FeedbackColumn._ID.ordinal(), true, -1);
        long _ID_DATA = CursorUtils.readLong(cursor,  FeedbackColumn._ID_DATA.ordinal(),true,  -1);

        Feedback entry = new Feedback();
        entry.id = _ID;
        entry.dataId = _ID_DATA;

        entry.addinInfo.first = CursorUtils.readString(cursor, FeedbackColumn.ADDIN_ID.ordinal(), true);
        entry.addinInfo.second = CursorUtils.readString(cursor, FeedbackColumn.ADDIN_NAME.ordinal(), false);

        entry.setType(CursorUtils.readString(cursor, FeedbackColumn.TYPE.ordinal(), true));
        entry.setData(CursorUtils.readString(cursor, FeedbackColumn.DATA.ordinal(), false));
        entry.code = CursorUtils.readString(cursor, FeedbackColumn.CODE.ordinal(), false);
        entry.source = CursorUtils.readString(cursor, FeedbackColumn.SOURCE.ordinal(), false);

        entry.timestampReceived = CursorUtils.readLong(cursor, FeedbackColumn.TIMESTAMP_RECEIVED.ordinal(), false, 0);

        return entry;
    }
}
