/*
 * Rebuilds the app's parcelled state objects: Android hands createFromParcel a parcel positioned
 * at an object's fields, and the kind fixed at construction picks which class is filled, field by
 * field, in a fixed order. newArray gives a typed array of the same class. Kinds 25 and 26 pass
 * the parcel to the class's own parcel constructor, and kind 13, the largest state, is read by a
 * helper. Nested parcelables are read with their own class's class loader so their creators can be
 * found. An unknown kind throws from createFromParcel, while newArray falls back to a plain Object
 * array.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.bluescanner.inputform.FormViewType;
import com.milerio.android.bluescanner.inputform.InputForm;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import app.camera.ExportFormat;
import app.connection.ConnectionStatus;
import app.connection.HistoryError;
import app.db.job.DbJobCommand;
import app.db.job.DbJobState;
import app.db.job.DbJobStatus;
import app.db.job.ExportRequest;
import app.db.job.FeedbackEntry;
import app.db.job.HistorySummary;
import app.db.job.ResponseType;
import app.db.job.SendState;
import app.hardware.ScanResult;
import app.model.ParcelableData;
import app.prefs.StringPairSavedState;
import app.prefs.StringSetSavedState;
import app.scan2.ScanKind;
import app.scan2.ScanRecordSummary;
import app.scan2.ScanRequest;
import app.scan2.ScanViewState;
import app.util.FileUtils;
import app.util.ParcelUtils;
import scanresponse.ActionLink;
import scanresponse.CustomResponse;
import scanresponse.ResponseMessage;
import transfer.TransferState;

/**
 * The {@link Parcelable.Creator} of the app's parcelable states; {@link #kind} names the class.
 * Each kind reads the fields in the order that the class's writeToParcel writes them.
 */
public final class CreatorFactory implements Parcelable.Creator {

  public final int kind;

  /**
   * The kind stays fixed for the instance, so each parcelable class needs its own instance; for
   * example, new CreatorFactory(7) always yields HistorySummary objects.
   */
  public CreatorFactory(final int kind) {
    this.kind = kind;
  }

  /**
   * Booleans travel as one byte: 0 reads as false and any other byte reads as true.
   */
  private static boolean readBoolean(final Parcel in) {
    return in.readByte() != 0;
  }

  @Override
  public Object createFromParcel(final Parcel in) {
    switch (kind) {
      case 4: {
        final ParcelableData data = new ParcelableData();
        // Only a leading int of exactly 1 marks the string that follows as a file path; any other
        // int means the string is the value itself.
        final boolean inFile = in.readInt() == 1;
        final String value = in.readString();
        if (inFile && value != null) {
          // Large values were written to a temporary file; only its path was parcelled.
          data.tempFile = new File(value);
          try {
            data.value = FileUtils.readFile(data.tempFile);
          } catch (IOException e) {
            // On a read failure the value stays null, but tempFile is still set to the path.
            data.value = null;
          }
        } else {
          data.value = value;
        }
        return data;
      }
      case 5: {
        final app.db.job.ScanRecord record = new app.db.job.ScanRecord();
        record.rowId = in.readLong();
        record.dataSummary = in.readString();
        record.timestampScan = in.readLong();
        record.timestampSent = in.readLong();
        record.timestampReceived = in.readLong();
        record.response = in.readString();
        record.uuid = (UUID) in.readSerializable();
        record.actions = in.readString();
        record.options = in.readString();
        record.feedbackSuccess = readBoolean(in);
        record.feedbackError = readBoolean(in);
        // Enums are read through ParcelUtils, so the writer must store them in the matching form
        // at this same position.
        record.responseType = ParcelUtils.readEnum(in, ResponseType.class);
        return record;
      }
      case 6: {
        final FeedbackEntry entry = new FeedbackEntry();
        entry.id = in.readLong();
        entry.dataId = in.readLong();
        // The pair is filled in place, so the entry's constructor must already have created
        // addinInfo.
        entry.addinInfo.first = in.readString();
        entry.addinInfo.second = in.readString();
        entry.type = in.readString();
        entry.data = in.readString();
        entry.code = in.readString();
        entry.source = in.readString();
        entry.timestampReceived = in.readLong();
        return entry;
      }
      case 7: {
        final HistorySummary summary = new HistorySummary();
        summary.total = in.readInt();
        summary.sent = in.readInt();
        summary.confirmed = in.readInt();
        summary.sentOk = in.readInt();
        summary.confirmedOk = in.readInt();
        summary.oldestState = ParcelUtils.readEnum(in, SendState.class);
        return summary;
      }
      case 8: {
        final ExportRequest request = new ExportRequest();
        request.format = ParcelUtils.readEnum(in, ExportFormat.class);
        request.file = (File) in.readSerializable();
        return request;
      }
      case 9: {
        final DbJobStatus status = new DbJobStatus();
        status.command = ParcelUtils.readEnum(in, DbJobCommand.class);
        status.state = ParcelUtils.readEnum(in, DbJobState.class);
        status.rows = in.readInt();
        // A nested parcelable is read with the class loader of its own class, which lets the
        // parcel resolve its creator.
        status.error = in.readParcelable(HistoryError.class.getClassLoader());
        return status;
      }
      case 10: {
        final app.scan2.ScanRecord record = new app.scan2.ScanRecord();
        record.content = in.readParcelable(ParcelableData.class.getClassLoader());
        record.summary = in.readString();
        record.timestamp = in.readLong();
        record.uniqueId = (UUID) in.readSerializable();
        record.subtitle = in.readString();
        record.footer = in.readString();
        record.source = in.readParcelable(ScanResult.class.getClassLoader());
        return record;
      }
      case 11: {
        final ScanRecordSummary summary = new ScanRecordSummary();
        summary.barcode = in.readString();
        summary.summary = in.readString();
        summary.timestamp = in.readLong();
        summary.uuid = (UUID) in.readSerializable();
        return summary;
      }
      case 12: {
        final ScanRequest request = new ScanRequest();
        request.kind = ParcelUtils.readEnum(in, ScanKind.class);
        request.text = in.readString();
        request.timestamp = in.readLong();
        request.maxImageSize = in.readInt();
        return request;
      }
      case 13:
        return readScanViewState(in);
      case 23: {
        final ResponseMessage message = new ResponseMessage();
        message.title = in.readString();
        message.body = in.readString();
        // The link count comes first, followed by one ordinal per link. For example, a count of 2
        // followed by 0 and 3 gives the links values()[0] and values()[3]. Because links are
        // stored by ordinal, reordering ActionLink changes what old parcels mean, and an ordinal
        // out of range throws.
        final int count = in.readInt();
        message.links = new ActionLink[count];
        for (int i = 0; i < count; i++) {
          message.links[i] = ActionLink.values()[in.readInt()];
        }
        return message;
      }
      case 24: {
        final CustomResponse response = new CustomResponse();
        // The timing object is created here before its three longs are read, in the order first,
        // last, elapsed.
        response.timing = new scanresponse.TimingInfo();
        response.timing.firstMillis = in.readLong();
        response.timing.lastMillis = in.readLong();
        response.timing.elapsedMillis = in.readLong();
        response.rawText = in.readString();
        response.customDisplay = readBoolean(in);
        return response;
      }
      case 25:
        return new StringPairSavedState(in);
      case 26:
        return new StringSetSavedState(in);
      default:
        // This throws instead of returning null, so a mismatched creator fails at the first read.
        throw new IllegalStateException("no parcel creator of kind " + kind);
    }
  }

  /**
   * The fields are read in the exact order the writer writes them; swapping any two of them shifts
   * every later read.
   */
  private static ScanViewState readScanViewState(final Parcel in) {
    final ScanViewState state = new ScanViewState();
    state.inputForm = in.readParcelable(InputForm.class.getClassLoader());
    state.inputFormModified = in.readLong();
    state.manualInputEnabled = readBoolean(in);
    state.leftHandedStyleEnabled = readBoolean(in);
    state.inputFormMode = ParcelUtils.readEnum(in, FormViewType.class);
    state.scanEnabled = readBoolean(in);
    state.cacheState = in.readParcelable(ConnectionStatus.class.getClassLoader());
    state.scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    state.isPending = readBoolean(in);
    state.orientation = in.readInt();
    state.pendingSaveError = in.readParcelable(HistoryError.class.getClassLoader());
    state.scanRecord = in.readParcelable(app.scan2.ScanRecord.class.getClassLoader());
    state.scanTimings = in.readParcelable(ScanRecordSummary.class.getClassLoader());
    // The counter state is read inline as two ints and an enum, not as a nested parcelable. It is
    // filled in place, so ScanViewState must create counterState itself.
    state.counterState.typeOrdinal = in.readInt();
    state.counterState.requestCode = in.readInt();
    state.counterState.transferState = ParcelUtils.readEnum(in, TransferState.class);
    state.messageResult = in.readParcelable(ResponseMessage.class.getClassLoader());
    state.locked = readBoolean(in);
    state.ready = readBoolean(in);
    state.closeAllowed = readBoolean(in);
    state.done = readBoolean(in);
    return state;
  }

  @Override
  public Object[] newArray(final int size) {
    // The array must have the same class that createFromParcel returns for this kind, so both
    // switches list the same kinds.
    switch (kind) {
      case 4: return new ParcelableData[size];
      case 5: return new app.db.job.ScanRecord[size];
      case 6: return new FeedbackEntry[size];
      case 7: return new HistorySummary[size];
      case 8: return new ExportRequest[size];
      case 9: return new DbJobStatus[size];
      case 10: return new app.scan2.ScanRecord[size];
      case 11: return new ScanRecordSummary[size];
      case 12: return new ScanRequest[size];
      case 13: return new ScanViewState[size];
      case 23: return new ResponseMessage[size];
      case 24: return new CustomResponse[size];
      case 25: return new StringPairSavedState[size];
      case 26: return new StringSetSavedState[size];
      // Unlike createFromParcel, an unknown kind falls back to a plain Object array here instead
      // of throwing.
      default: return new Object[size];
    }
  }
}
