package app.scan2;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.CreatorFactory;
import app.util.ParcelUtils;

/**
 * Launched from JavaScript.
 */
public final class ScanRequest implements Parcelable
{

    /**
     * Helper indicating the kind of the last scan.
     */
    public ScanKind kind;

    /**
     * Identifier of the data the request was made for.
     */
    public String text;

    /**
     * Current time in milliseconds.
     */
    public long timestamp;

    /**
     * Maximum image size.
     */
    public int maxImageSize;

    public ScanRequest(ScanKind kind, String text)
    {
        this.kind = kind;
        this.text = text;
        this.timestamp = System.currentTimeMillis();
        this.maxImageSize = 250;
    }

    public static final Creator<ScanRequest> CREATOR = new CreatorFactory(12);

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        ParcelUtils.writeEnum(parcel, kind);
        parcel.writeString(text);
        parcel.writeLong(timestamp);
        parcel.writeInt(maxImageSize);
    }

    public ScanRequest() {}
}
