package app.db.job;

import db.query.NamedQuery;

/**
 * The insert into T_DATA; the row values are put together by the caller.
 */
public final class DataInsertQuery extends NamedQuery {

    public DataInsertQuery(String tableName) {
        super(tableName);
    }
}
