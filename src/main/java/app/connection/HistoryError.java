/*
 * Describes a failed history operation as a status, a cause and an optional exception message,
 * compares all three in equals, and writes them to a Parcel in that order.
 */
package app.connection;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.jammer.ParcelCreator;
import app.util.ParcelUtils;

/**
 * Details about an error that occurred during a History operation:
 * its status, its cause and an optional message of the exception that caused it.
 */
public final class HistoryError implements android.os.Parcelable
{
    /**
     * Android requires a public static CREATOR field on every Parcelable to rebuild instances.
     */
    public static final Parcelable.Creator<HistoryError> CREATOR = new ParcelCreator(8);

    public HistoryStatus status;
    public String message;
    public HistoryErrorCause cause;

    public HistoryError()
    {}

    public HistoryError(HistoryStatus status, HistoryErrorCause cause)
    {
        this.status = status;
        this.cause = cause;
        this.message = null;
    }

    public HistoryError(HistoryStatus status, HistoryErrorCause cause, Exception thrown)
        {
        this.status = status;
        this.cause = cause;
        // thrown must not be null; message is null when the exception has no localized message.
        this.message = thrown.getLocalizedMessage();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof HistoryError)
        {
            HistoryError other = (HistoryError) obj;
            // TextUtils.equals treats two null messages as equal.
            return ((status == other.status) && (cause == other.cause) &&
                    TextUtils.equals(message, other.message));
        }
        return false;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags)
    {
        ParcelUtils.writeEnum(out, status);
        ParcelUtils.writeEnum(out, cause);
        out.writeString(message);
    }
}
