package app.db.job;

import android.database.Cursor;

import db.query.SelectQuery;
import db.schema.Column;

/** Reads the int value of the specified column for each row of the data table. */
public final class DbIntColumnQuery extends SelectQuery {

	public final Column column;

	/**
	 * Always queries T_DATA; jobColumn should be one of the selected columns.
	 */
	public DbIntColumnQuery(final Column[] columns, final Column jobColumn) {
		super("T_DATA", columns);
		column = jobColumn;
	}

	/**
	 * Returns the column's int value for each row, boxed as an Integer.
	 */
	@Override public final Object readRow(Cursor result) {
		return result.getInt(indexOfColumn(column));
	}
}
