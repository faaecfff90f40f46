/*
 * Builds parcelable records of scanned barcodes and writes them to a Parcel. createAll makes one
 * record per data item when a ScanResult holds more than one, otherwise a single record from its
 * last item. createForBarcode wraps each summary as a one-entry JSON array holding a text/plain
 * BARCODE value, and create fills in the defaults, a random UUID and a fallback summary.
 */
package app.scan2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.MultiPurposeHolder;
import app.hardware.ScanResult;
import app.model.ParcelableData;
import app.common.CreatorFactory;
import app.util.SheetDelimiter;

import com.milerio.android.bluescanner.office.R;

import java.util.UUID;

//////////////////////////////////////////////////////////////////////////////
public final class ScanRecord implements Parcelable {

  // +++ Keys +++
  @NonNull
  public static final Creator<ScanRecord> CREATOR = new CreatorFactory(10);


  // +++ Members +++
  public ParcelableData content;

  /**
   * create replaces a null or empty summary with the localized no-data string.
   */
  @Nullable
  public String         summary;
  public long           timestamp;
  /**
   * Random for each record, so two records made from the same scan still differ.
   */
  public UUID           uniqueId;

  @Nullable
  public String         subtitle;
  @Nullable
  public String         footer;

  /**
   * Set by createForBarcode; records split from one multi-item result all point to that same
   * result.
   */
  @Nullable
  public ScanResult     source;


  public static ScanRecord create(Context context,
                                  @Nullable String content, @Nullable String summary, long timestamp,
                                  @Nullable String subtitle, @Nullable String footer) {

    ScanRecord record = new ScanRecord();
    // Defaults.
    record.content   = new ParcelableData();
    record.summary   = null;
    record.timestamp = 0;
    record.uniqueId  = UUID.randomUUID();
    record.subtitle  = null;
    record.footer    = null;
    record.source    = null;

    // Overwrites the defaults set above; only uniqueId and source keep their default values here.
    record.timestamp = timestamp;
    record.content = new ParcelableData(content);
    if (!TextUtils.isEmpty(summary)) {
      record.summary = summary;
    } else {
      record.summary = context.getString(R.string.inputform_submitSummary_noData);
    }
    record.subtitle = subtitle;
    record.footer   = footer;

    return record;
  }

  public static ScanRecord[] createAll(Context context, ScanResult result) {
    ScanRecord[] records;
    // Is 0 when result.data or its inner array is null, so such a result takes the single-record
    // branch; three items give three records, one item gives one record built from lastItem.
    int countOfItems = result.data != null && result.data.data != null ? result.data.data.length : 0;
    if (countOfItems > 1) {
      // Create a ScanRecord for each individual item of the ScanResult.
      int length = result.data != null && result.data.data != null ? result.data.data.length : 0;
      records = new ScanRecord[length];
      for (int i = 0; i < records.length; i += 1) {
        MultiPurposeHolder items = MultiPurposeHolder.fromScanResult(result.data, i);
        // A null holder gives an empty summary, which create then turns into the no-data string.
        String summary = items != null ? (String) items.third : "";
        records[i] = ScanRecord.createForBarcode(context, summary, result);
      }
    } else {
      // Create a single ScanRecord for the ScanResult.
      String summary = result.lastItem != null ? (String) result.lastItem.third : "";
      records = new ScanRecord[] { ScanRecord.createForBarcode(context, summary, result) };
    }

    return records;
  }

  public static ScanRecord createForBarcode(Context context, String summary, ScanResult result) {
    // The summary is escaped by SheetDelimiter before it is placed between the JSON quotes of the
    // value field.
    String content = "[{\"type\":\"text/plain\",\"name\":\"BARCODE\",\"value\":\"" + SheetDelimiter.escape(summary) + "\"}]";
    // Subtitle and footer stay null, and the timestamp comes from the scan result.
    ScanRecord record = ScanRecord.create(context, content, summary, result.timestamp, null, null);
    record.source = result;
    return record;
  }


  // +++ Parcelable +++
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Fields are written in a fixed order, and whatever reads this parcel must read them back in
    // the same order.
    out.writeParcelable(this.content, flags);
    out.writeString(this.summary);
    out.writeLong(this.timestamp);
    out.writeSerializable(this.uniqueId);
    out.writeString(this.subtitle);
    out.writeString(this.footer);
    out.writeParcelable(this.source, flags);
  }
}
