package app.util;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Writes the field headers of the safe-parcel layout by hand: a header int holds the field id in
 * its low 16 bits and the byte size in its high 16 bits; larger sizes put 0xFFFF there and the size
 * in the next int. An object header is closed by SafeParcelWriter, which fills in its length.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Opens an object header and returns the position where its content starts. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
