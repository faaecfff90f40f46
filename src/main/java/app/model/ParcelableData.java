/*
 * Writes a string value into a Parcel. A value of 65536 characters or more is moved into a
 * temporary file, and the parcel then carries only the file's path. The leading int tells the
 * reader which form follows.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.common.CreatorFactory;

import app.util.FileUtils;

import com.milerio.android.bluescanner.inputform.FormFileFilter;

import java.io.File;
import java.io.IOException;

public final class ParcelableData implements Parcelable{
    public static final Logger logger = LoggerProvider.getLogger("ParcelableData");
    public static final FormFileFilter FACTORY = new FormFileFilter(2);
    public String value;
    public File tempFile;

    public ParcelableData() {}

    public ParcelableData(String value) {
        this.value = value;
        this.tempFile = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 70,000-character value yields int 1 followed by the temp file's absolute path. A
        // shorter or null value yields 0 followed by the string itself.
        boolean larger = this.value != null && this.value.length() >= 65536;
        String path = null;
        if (larger) {
            try {
                // The file stays referenced in tempFile after writing; this method does not delete
                // it.
                this.tempFile = File.createTempFile("parcel_DataValue_", "");
                FileUtils.writeText(this.tempFile, this.value);
                path = this.tempFile.getAbsolutePath();
                logger.info("create parcel cache file: " + path);
            } catch (IOException e) {
                // If the temp file cannot be written, the value is parcelled inline instead.
                larger = false;
            }
        }
        dest.writeInt(larger ? 1 : 0);
        dest.writeString(larger ? path : this.value);

    }

    public static final Creator<ParcelableData> CREATOR = new CreatorFactory(4);
}
