/*
 * Holds a barcode, its summary, a timestamp and a UUID, and writes them to a Parcel in that order,
 * which the reading side must follow. No code here sets the fields, so they keep Java defaults
 * until assigned.
 */
package app.scan2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.CreatorFactory;

import java.util.UUID;

//////////////////////////////////////////////////////////////////////////////
public final class ScanRecordSummary implements Parcelable {

  // +++ Keys +++
  @NonNull
  public static final Creator<ScanRecordSummary> CREATOR = new CreatorFactory(11);


  // +++ Members +++
  @Nullable
  public String         barcode;
  @Nullable
  public String         summary;
  public long           timestamp;
  public UUID           uuid;


  // +++ Parcelable +++
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.barcode);
    out.writeString(this.summary);
    out.writeLong(this.timestamp);
    out.writeSerializable(this.uuid);
  }
}
