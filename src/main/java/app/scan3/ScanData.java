package app.scan3;

import android.os.Parcel;
import android.os.Parcelable;

import app.jammer.ParcelCreator;

/**
 * Holds scan result data together with an optional name and description.
 */
public final class ScanData implements Parcelable {

    /**
     * WARNING: When modifying this class, you have to update the Parcel.
     */
    public static final Parcelable.Creator<ScanData> CREATOR = new ParcelCreator(4);

    /**
     * Both constructors wrap one value in a one-element array. name and description may be null.
     */
    public ScanResultData[] results;
    public String name;
    public String description;

    public ScanData() {}  // Empty constructor

    public ScanData(ScanResultData value) {
        this.results = new ScanResultData[] {value};
        this.name = null;
        this.description = null;
    }

    public ScanData(ScanResultData value, String name, String description) {
        this.results = new ScanResultData[] {value};
        this.name = name;
        this.description = description;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is results, name, description, and reading must match it.
        dest.writeTypedArray(this.results, flags);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }
}
