/*
 * Every reader goes through isMissing, which throws for a required value and otherwise reports
 * absence so the reader can return its fallback.
 */
package app.scan.datawedge;

import android.database.Cursor;
import android.database.SQLException;

/**
 * Reads history cursor columns. A missing column (index -1) or a NULL value gives the default,
 * or throws {@link SQLException} when the value is required.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * Testing the index first means cursor.isNull is never called with -1, the value
     * Cursor.getColumnIndex gives for an unknown column.
     */
    private static boolean isMissing(Cursor cursor, int index, boolean required) {
        boolean missing = index < 0 || cursor.isNull(index);
        if (missing && required)
            throw new SQLException("Internal Error: Required column " + index + " is missing or NULL.");
        return missing;
    }

    public static long readLong(Cursor cursor, int index, boolean required, long defaultValue) {
        return isMissing(cursor, index, required) ? defaultValue : cursor.getLong(index);
    }

    public static Long getLong(Cursor cursor, int index, boolean required, long defaultValue) {
        return readLong(cursor, index, required, defaultValue);
    }

    public static String readString(Cursor cursor, int index, boolean required) {
        // There is no default parameter here: an absent optional string comes back as null.
        return isMissing(cursor, index, required) ? null : cursor.getString(index);
    }

    public static boolean readBoolean(Cursor cursor, int index) {
        // This never throws. Absent or NULL reads as false, and any non-zero integer, for example
        // 2, reads as true.
        return !isMissing(cursor, index, false) && cursor.getInt(index) != 0;
    }
}
