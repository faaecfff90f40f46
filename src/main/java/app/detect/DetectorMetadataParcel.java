/*
 * Carries one camera frame's format, width, height, rotation and timestamp, and writes them into a
 * Parcel in the safe-parcel layout. The layout wraps the fields in an object header that is opened
 * first and finished last. Each field is written as a numbered header followed by its value.
 */
package app.detect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.mlkit.vision.common.internal.zzg;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import app.util.ParcelWriter;

public final class DetectorMetadataParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DetectorMetadataParcel> CREATOR = new zzg();
    public final int format;
    public final int height;
    public final long timestamp;
    public final int width;
    public final int rotation;

    public DetectorMetadataParcel(int format, int width, int height, int rotation, long timestamp) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.rotation = rotation;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned position is passed back to finishObjectHeader once all fields are written,
        // so that call must come last.
        int beginObjectHeader = ParcelWriter.beginObjectHeader(dest, 20293);
        // Field IDs are fixed at 1 format, 2 width, 3 height, 4 timestamp and 5 rotation, with
        // sizes of 4 for int and 8 for long. The reading side matches fields by these IDs, so they
        // must not be renumbered.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(format);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(width);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(height);
        ParcelWriter.writeHeader(dest, 4, 8);
        dest.writeLong(timestamp);
        ParcelWriter.writeHeader(dest, 5, 4);
        dest.writeInt(rotation);
        ParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
