/*
 * Names four kinds of database change, from counters to history errors.
 */
package app.db.job;

public enum DatabaseEvent {
    DB_COUNTERS_CHANGED,
    DB_DATA_INSERTED,
    DB_JOB_STATE_CHANGED,
    DB_HISTORY_ERROR
}
