/*
 * Adds a DataValue payload to the ScanRecord fields and renders every field as lines of the form
 * NAME = value.
 */
package app.db.job;

import java.util.Locale;

import app.model.DataValue;

public final class DetailedEntry extends ScanRecord {

    /**
     * Holds the scanned value and its encoding. toString reads both, so it needs a non-null
     * payload, and the constructors here do not set one.
     */
    public DataValue payload;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "_ID = %d\n", rowId));
        sb.append("DATA = ").append(payload.getValue()).append("\n");
        sb.append("CHARSET = ").append(payload.getEncoding()).append("\n");
        // Timestamps use the %t conversions: the date as year-month-day, then hours, minutes,
        // seconds and the nanosecond field.
        sb.append(String.format(Locale.getDefault(), "TIMESTAMP_SCAN = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", timestampScan));
        sb.append(String.format(Locale.getDefault(), "TIMESTAMP_SENT = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", timestampSent));
        sb.append(String.format(Locale.getDefault(), "TIMESTAMP_RECEIVED = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", timestampReceived));
        sb.append("RESPONSE = ").append(response).append("\n");
        sb.append("RESPONSE_TYPE = ").append(responseType).append("\n");
        sb.append("UUID = ").append(uuid).append("\n");
        sb.append("ACTIONS = ").append(actions).append("\n");
        sb.append("OPTIONS = ").append(options).append("\n");
        sb.append("FB_SUCCESS = ").append(feedbackSuccess).append("\n");
        sb.append("FB_ERROR = ").append(feedbackError).append("\n");
        return sb.toString();
    }

    public DetailedEntry() {
        super();
    }

    public DetailedEntry(long rowId) {
        super(rowId);
    }
}
