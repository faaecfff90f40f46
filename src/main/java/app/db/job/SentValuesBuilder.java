/*
 * Builds the update for a sent-time change from a Long. A value of 0 sets TIMESTAMP_SENT,
 * TIMESTAMP_RECEIVED and RESPONSE to NULL. Any other value, e.g. 42, writes only TIMESTAMP_SENT. A
 * null value fails on unboxing.
 */
package app.db.job;

import android.content.ContentValues;
import android.os.Bundle;

import db.query.UpdateQuery;

/**
 * Build {@link ContentValues} with the transmission time value.
 */
public final class SentValuesBuilder extends UpdateQuery {

    @Override
    public final ContentValues toContentValues(Object value, Bundle queryParams) {

        Long send = (Long) value;

        ContentValues contentValues = new ContentValues();
        if (send == 0L) {
            contentValues.put(RecordColumn.TIMESTAMP_SENT.name(), (Long) null);
            contentValues.put(RecordColumn.TIMESTAMP_RECEIVED.name(), (Long) null);
            contentValues.put(RecordColumn.RESPONSE.name(), (String) null);
        } else {
            contentValues.put(RecordColumn.TIMESTAMP_SENT.name(), send);
        }
        return contentValues;
    }
}
