/*
 * Turns a DetailedEntry into a one-column update: the string from its payload's getValue() is
 * stored under the DATA column name. queryParams is not read, and any other value type fails the
 * cast.
 */
package app.db.job;

import android.content.ContentValues;
import android.os.Bundle;

import db.query.UpdateQuery;

/**
 * Build {@link ContentValues} with the {@link RecordColumn#DATA} value.
 */
public final class DataValuesBuilder extends UpdateQuery {

    @Override
    public final ContentValues toContentValues(Object value, Bundle queryParams) {

        DetailedEntry entry = (DetailedEntry) value;

        String data = entry.payload.getValue();
        ContentValues contentValues = new ContentValues();

        contentValues.put(RecordColumn.DATA.name(), data);

        return contentValues;
    }
}
