package app.nfc.tech;

import android.os.Parcel;
import android.os.Parcelable;

import app.nfc.settings.ParcelCreator;

/**
 * Blocks read from an NFC-V (ISO 15693) tag: the block bytes, the security status byte of each
 * block (when the option flag asked for it), the block size and the block count.
 */
public final class NfcVInfo implements Parcelable {

    public static final Creator<NfcVInfo> CREATOR = new ParcelCreator(21);

    public byte[] data;
    public int[] values;
    public int blockSize;
    public int blockCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(data.length);
        dest.writeByteArray(data);
        dest.writeInt(values.length);
        dest.writeIntArray(values);
        dest.writeInt(blockSize);
        dest.writeInt(blockCount);
    }
}
