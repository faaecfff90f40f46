/*
 * Holds the summary of one stored scan as public fields: row id, timestamps, server response,
 * UUID, actions, options and feedback flags. Row mappers and value builders read and write these
 * fields directly. The class is also a Parcelable, and writeToParcel fixes the field order that
 * the reading side behind CREATOR must follow.
 */
package app.db.job;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;
import app.common.CreatorFactory;

import java.util.Locale;
import java.util.UUID;

/**
 * The simplified scan entry.
 **/
public class ScanRecord implements Parcelable {

    // <editor-fold defaultstate="collapsed" desc="< PARCELABLE IMPLEMENTATION >">
    public static final Creator<ScanRecord> CREATOR = new CreatorFactory(5);
    @Override
    public final int describeContents() {
        // Nothing special
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, with booleans as one byte each (1 or 0) and
        // responseType through ParcelUtils. auxFeedbackError is not written, so it is lost when
        // parceled.
        dest.writeLong(rowId);
        dest.writeString(dataSummary);
        dest.writeLong(timestampScan);
        dest.writeLong(timestampSent);
        dest.writeLong(timestampReceived);
        dest.writeString(response);
        dest.writeSerializable(uuid);
        dest.writeString(actions);
        dest.writeString(options);
        dest.writeByte((byte) (feedbackSuccess ? 1 : 0));
        dest.writeByte((byte) (feedbackError ? 1 : 0));
        ParcelUtils.writeEnum(dest, responseType);
    }
    // </editor-fold>

    public ScanRecord(long id) {
        // Runs the defaulting constructor first, so every field except rowId gets its default.
        this();
        rowId = id;
    }

    public ScanRecord() {

        // Defaults are rowId -1, timestamps 0 and responseType INVALID. The ScanRecord(int)
        // overload skips all of this and leaves rowId 0 and responseType null. Java picks that
        // overload for an int argument, so new ScanRecord(5) sets no id, while 5L does.
        rowId = -1L;
        dataSummary = null;
        timestampScan = 0L;
        timestampSent = 0L;
        timestampReceived = 0L;
        response = null;
        uuid = null;
        actions = null;
        options = null;
        feedbackSuccess = false;
        feedbackError = false;
        responseType = ResponseType.INVALID;
    }

    /** Creates an entry without any field initialization. */
    public ScanRecord(int ignored) {
    }

    public long rowId;
    public String dataSummary;
    public long timestampScan;
    public long timestampSent;
    public long timestampReceived;
    public String response;
    public UUID uuid;
    public String actions;
    public String options;
    public boolean feedbackSuccess;
    public boolean feedbackError;
    /** The AUX_FB_ERROR column: whether the latest feedback of a connection is an error. */
    public boolean auxFeedbackError;
    public ResponseType responseType;

    @Override
    public String toString() {
        // NOTE: each message must end with a new-line character

        String str = String.format(Locale.getDefault(), "_ID = %d\n", this.rowId);
        // Timestamps are formatted as epoch milliseconds in the default time zone, date then time
        // down to nanoseconds. An unset 0 prints as the epoch instant rather than being skipped.
        // dataSummary and auxFeedbackError are not printed.
        str += String.format(Locale.getDefault(), "TIMESTAMP_SCAN = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", this.timestampScan);
        str += String.format(Locale.getDefault(), "TIMESTAMP_SENT = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", this.timestampSent);
        str += String.format(Locale.getDefault(), "TIMESTAMP_RECEIVED = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", this.timestampReceived);
        str += "RESPONSE = " + this.response + "\n";
        str += "RESPONSE_TYPE = " + this.responseType + "\n";
        str += "UUID = " + this.uuid + "\n";
        str += "ACTIONS = " + this.actions + "\n";
        str += "OPTIONS = " + this.options + "\n";
        str += "FB_SUCCESS = " + this.feedbackSuccess + "\n";
        str += "FB_ERROR = " + this.feedbackError + "\n";

        return str;
    }

}
