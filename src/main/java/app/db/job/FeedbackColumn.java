/*
 * Column names of T_FEEDBACK, used through name() and SQL text.
 */
package app.db.job;

public enum FeedbackColumn {
    _ID,
    _ID_DATA,
    ADDIN_ID,
    ADDIN_NAME,
    TYPE,
    DATA,
    CODE,
    SOURCE,
    TIMESTAMP_RECEIVED,
    ROWID;
}
