/*
 * Column names for log records, from timestamp and action to response.
 */
package app.db.job;

public enum LogColumn {
    _ID,
    TIMESTAMP_LOG,
    ACTION,
    SCAN_ID,
    SCANNER_ID,
    SCANNER_TYPE,
    DATA,
    DATA_CHARSET,
    DATA_SUMMARY,
    RESPONSE,
    INFO,
    ROWID
}
