package app.nfc.tech;

import android.os.Parcel;
import android.os.Parcelable;

import app.nfc.settings.ParcelCreator;

/**
 * The text that one NDEF record (text or URI) gives.
 */
public final class NdefTextRecord implements Parcelable {

    public static final Creator<NdefTextRecord> CREATOR = new ParcelCreator(20);

    public String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(text);
    }
}
