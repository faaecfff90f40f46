package app.scan3;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

import app.jammer.ParcelCreator;
import app.util.BitmapScaler;

/**
 * Stores a scan image as JPEG-compressed bytes.
 */
public final class ScanImage implements Parcelable
{

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public byte[] bytes;

    /**
     * The bitmap is scaled with BitmapScaler using 250, then stored as JPEG at quality 85 on the
     * 0-100 scale. Only the compressed bytes are kept, not the bitmap.
     */
    public ScanImage(Bitmap bitmap)
    {
        // 1. Scale the image
        bitmap = BitmapScaler.scale(bitmap, 250);
        ByteArrayOutputStream bas = new ByteArrayOutputStream();

        // 2. JPEG compression
        bitmap.compress(COMPRESS_FORMAT, 85, bas);
        this.bytes = bas.toByteArray();
    }

    public ScanImage()  // Empty constructor
    {
    }

    /**
     * WARNING: When modifying this class, you have to update the Parcel.
     */
    public static final Parcelable.Creator<ScanImage> CREATOR = new ParcelCreator(3);

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags)
    {
        // With the empty constructor, bytes is null. Parcel writes that as a null array.
        _dest.writeByteArray(this.bytes);
    }
}
