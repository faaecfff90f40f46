package app.scan3;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

import app.jammer.ParcelCreator;
import app.util.ParcelUtils;

/**
 * Primary result of a scan event.
 */
public final class ScanResult implements Parcelable {

    /**
     * WARNING: When modifying this class, you have to update the Parcel.
     */
    public static final Parcelable.Creator<ScanResult> CREATOR = new ParcelCreator(1);

    /**
     * Type of the scan result.
     */
    public ScanResultType   type;
    /**
     * The scanned data.
     */
    public ScanData[]       data;
    /**
     * If the underlying sub-systems support image capture, it is possible to attach these.
     */
    public ScanImage        image;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    public boolean          consumed;

    /**
     * Leaves every reference field null and consumed false.
     */
    public ScanResult()  // Empty constructor
    {
    }

    public ScanResult(ScanResultType type, ScanData data) {
        this.type = type;
        // A single item is wrapped in a one-element array, so readers always index data.
        this.data = new ScanData[] {data};
        this.consumed = false;
        this.image = null;
    }
    public ScanResult(ScanResultType type, ScanData data, ScanImage image) {
        this.type = type;
        this.data = new ScanData[] {data};
        this.consumed = false;
        this.image = image;
    }

    @NonNull
    @Override
    public String toString()
    {
        StringBuilder strSb = new StringBuilder("{");
        
        strSb.append(" type=\"").append(this.type).append('\"');
        strSb.append(", data=\"").append(Arrays.toString(this.data)).append('\"');
        strSb.append(", image=\"").append(this.image).append('\"');
        strSb.append(" }");
        
        return strSb.toString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order is type, data, consumed, image. Reading must follow the same order, or every
     * later field shifts.
     */
    @Override
    public void writeToParcel(Parcel _dest, int _flags)
    {
        // Send plain old data first
        ParcelUtils.writeEnum(_dest, this.type);
        _dest.writeTypedArray(this.data, _flags);
        _dest.writeByte(this.consumed ? (byte)1 : (byte)0);

        _dest.writeParcelable(this.image, _flags);
    }
}
