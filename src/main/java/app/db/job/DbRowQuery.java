/*
 * Selects the given columns from a named table and turns each row into the long value of its
 * DataTable id column.
 */
package app.db.job;

import android.database.Cursor;

import app.scan.datawedge.CursorUtils;
import db.query.SelectQuery;
import db.schema.Column;

/** Reads the data id column of each row. */
public final class DbRowQuery extends SelectQuery {

	public DbRowQuery(final String tableName, final Column[] columns) {
		super(tableName, columns);
	}

	@Override public final Object readRow(Cursor result) {
		return CursorUtils.getLong(result, indexOfColumn(DataTable.idColumn), true, -1L);
	}
}
