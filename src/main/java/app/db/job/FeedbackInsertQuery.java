package app.db.job;

import db.query.NamedQuery;

/**
 * The insert into T_FEEDBACK; the row values are put together by the caller.
 */
public final class FeedbackInsertQuery extends NamedQuery {

    public FeedbackInsertQuery(String tableName) {
        super(tableName);
    }
}
