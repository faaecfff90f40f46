/*
 * Copies a ScanRecord's sent time, received time and response into an update, writing a 0
 * timestamp as NULL. For example, sent 42 and received 0 write 42, NULL and the response. A null
 * response also clears RESPONSE.
 */
package app.db.job;

import android.content.ContentValues;
import android.os.Bundle;

import db.query.UpdateQuery;

/**
 * Build {@link ContentValues} with the transmission time values.
 */
public final class TimestampValuesBuilder extends UpdateQuery {

    @Override
    public final ContentValues toContentValues(Object value, Bundle queryParams) {

        ScanRecord entry = (ScanRecord) value;

        long send = entry.timestampSent;
        long received = entry.timestampReceived;

        ContentValues contentValues = new ContentValues();

        contentValues.put(RecordColumn.TIMESTAMP_SENT.name(), (send == 0L ? null : send));
        contentValues.put(RecordColumn.TIMESTAMP_RECEIVED.name(), (received == 0L ? null : received));
        contentValues.put(RecordColumn.RESPONSE.name(), entry.response);

        return contentValues;
    }
}
