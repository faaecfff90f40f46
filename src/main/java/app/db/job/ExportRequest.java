/*
 * Parcelable description of an export: the target file and the chosen format. writeToParcel writes
 * the format first, then the file as a Serializable, so the CREATOR built from CreatorFactory has
 * to read them in that order.
 */
package app.db.job;

import android.os.Parcel;
import android.os.Parcelable;

import app.camera.ExportFormat;
import app.common.CreatorFactory;
import app.util.ParcelUtils;

import com.milerio.android.bluescanner.inputform.FormFileFilter;

import java.io.File;

public final class ExportRequest implements Parcelable {
    public static final FormFileFilter EXPORT_FILE_FILTER = new FormFileFilter(3);
    public static final Parcelable.Creator<ExportRequest> CREATOR = new CreatorFactory(8);
    public File file;
    public ExportFormat format;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeEnum(dest, this.format);
        dest.writeSerializable(this.file);
    }
}
