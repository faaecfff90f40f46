package app.db.job;

/**
 * Indexes of the data table columns. The sequence should match the column order on the table.
 */
public enum RecordColumn {

    /** A unique numeric row identifier. */
    _ID,

    /** The scan data. */
    DATA,

    /** The scan data character encoding. */
    DATA_CHARSET,

    /** The scanned data summary. */
    DATA_SUMMARY,

    /** The scan date/time. */
    TIMESTAMP_SCAN,

    /** The data transmission date/time. */
    TIMESTAMP_SENT,

    /** The data receiving date/time (from server). */
    TIMESTAMP_RECEIVED,

    /** The data server response. */
    RESPONSE,

    /** The data transmission unique ID, returned from server and confirming reception. */
    UUID,

    /** Actions reported by server as applied. */
    ACTIONS,

    /** Options list reported by server as in use. */
    OPTIONS,

    /** Error handling of the feedback. */
    AUX_FB_ERROR,

    /** The row id. */
    ROWID,

    /** The raw scan data of version 1 tables. */
    DATA_RAW,

    /** The character encoding of version 1 tables, renamed DATA_CHARSET in version 2. */
    CHARSET,
}
