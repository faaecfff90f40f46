/*
 * Binds a table name to a NamedQuery, adding nothing beyond the constructor.
 */
package app.db.job;

import db.query.NamedQuery;

public final class DbTableQuery extends NamedQuery {
	public DbTableQuery(final String tableName) {
		super(tableName);
	}
}
