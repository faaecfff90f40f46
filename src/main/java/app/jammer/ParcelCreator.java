/*
 * Rebuilds app objects from a Parcel field by field for a fixed set of kinds: scan results, scan
 * data and their entries, scan images, image cache entries, connection status, history errors and
 * state, wizard state, add-in feedback and responses, dialog arguments and device I/O state.
 * createFromParcel makes an empty object, or a constructor call for the add-in response, and fills
 * it in read order; newArray gives a typed array of the same class. Both throw
 * IllegalStateException for an unlisted kind, so a creator built with one fails on its first use.
 */
package app.jammer;

import android.os.Parcel;
import android.os.Parcelable;

import app.camera.ImageCacheEntry;
import app.scan3.ScanData;
import app.scan3.ScanImage;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import app.util.ParcelUtils;

import java.io.File;

/**
 * One creator serves several parcelable types. The kind fixed at construction picks both the
 * reader in createFromParcel and the array type in newArray; each reader follows the write order
 * of its class's writeToParcel.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Must be one of the thirteen kinds both switches list: 1, 2, 3, 4, 7, 8, 9, 12, 13, 16, 17,
     * 18 or 29.
     */
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // A Parcel holds no field names, so each case must read the same types in the same order
        // as the writer; one skipped or extra read shifts every later value.
        switch (kind) {
            case 1: {
                ScanResult result = new ScanResult();
                result.type = ParcelUtils.readEnum(in, ScanResultType.class);
                // createTypedArray reads a length, then each element through ScanData.CREATOR; a
                // length of -1 gives null.
                result.data = in.createTypedArray(ScanData.CREATOR);
                // One byte per flag here; any non-zero byte reads as true.
                result.consumed = in.readByte() != 0;
                // readParcelable first reads the written class name and may return null for a null
                // image.
                result.image = in.readParcelable(ScanImage.class.getClassLoader());
                return result;
            }
            case 2: {
                ScanResultData data = new ScanResultData();
                data.type = ParcelUtils.readEnum(in, ScanResultDataType.class);
                data.value = in.readString();
                data.charset = in.readString();
                return data;
            }
            case 3: {
                ScanImage image = new ScanImage();
                // A length-prefixed byte array; null if a null array was written.
                image.bytes = in.createByteArray();
                return image;
            }
            case 4: {
                ScanData data = new ScanData();
                data.results = in.createTypedArray(ScanResultData.CREATOR);
                data.name = in.readString();
                data.description = in.readString();
                return data;
            }
            case 9: {
                ImageCacheEntry entry = new ImageCacheEntry();
                // Only the file path travels in the parcel; the entry is filled from that path by
                // parseFile.
                entry.parseFile(new File(in.readString()));
                return entry;
            }
            case 13: {
                app.wizard.WizardState state = new app.wizard.WizardState();
                state.hostType = ParcelUtils.readEnum(in, app.wizard.HostType.class);
                state.connectionType = ParcelUtils.readEnum(in, app.wizard.ConnectionType.class);
                // Flags in this kind mix widths: localFlag and skipVerify are single bytes, secure
                // and useSsl whole ints, and each must match the writer.
                state.localFlag = in.readByte() != 0;
                state.hostName = in.readString();
                state.tcpPort = in.readInt();
                state.skipVerify = in.readByte() != 0;
                state.secure = in.readInt() != 0;
                state.useSsl = in.readInt() != 0;
                state.keystoreLocation = in.readString();
                state.target = ParcelUtils.readEnum(in, app.wizard.TargetType.class);
                // The pairing session is no nested parcelable: it is built with 0 and its three
                // fields are read inline.
                state.pairSession = new session.ConnectionsState(0);
                state.pairSession.typeOrdinal = in.readInt();
                state.pairSession.requestCode = in.readInt();
                state.pairSession.transferState = ParcelUtils.readEnum(in, transfer.TransferState.class);
                state.errorMessage = in.readString();
                state.pairCode = in.readString();
                return state;
            }
            case 16: {
                addin.pairing.Feedback feedback = new addin.pairing.Feedback();
                feedback.readFromParcel(in);
                return feedback;
            }
            case 17: {
                addin.pairing.RequestType action = ParcelUtils.readEnum(in, addin.pairing.RequestType.class);
                addin.pairing.ResponseType type = ParcelUtils.readEnum(in, addin.pairing.ResponseType.class);
                addin.pairing.ResponseCode code = ParcelUtils.readEnum(in, addin.pairing.ResponseCode.class);
                // The three enums are read into locals first because the response takes them
                // through its constructor; the message string comes last.
                return new addin.pairing.AddInResponse(action, type, code, in.readString());
            }
            case 29: {
                stdio.StdIOState state = new stdio.StdIOState(0);
                state.status = ParcelUtils.readEnum(in, device.DeviceState.class);
                state.previousStatus = ParcelUtils.readEnum(in, device.DeviceState.class);
                state.error = ParcelUtils.readEnum(in, stdio.StdIOError.class);
                state.errorMessage = ParcelUtils.readEnum(in, stdio.ErrorDetail.class);
                state.link = ParcelUtils.readEnum(in, datasource.DatasourceType.class);
                state.clients = new java.util.HashSet<>();
                // The clients come as a count then that many strings; a count of 0 or less leaves
                // the set empty, and a count of 2 with the same name twice leaves one entry.
                for (int i = in.readInt(); i > 0; i--) {
                    state.clients.add(in.readString());
                }
                return state;
            }
            case 7: {
                app.connection.ConnectionStatus status = new app.connection.ConnectionStatus(0);
                status.state = ParcelUtils.readEnum(in, app.connection.ConnectionInfoMessage.class);
                status.connected = in.readInt() != 0;
                // Both the last status and the last error are nested StdIOState parcels read by
                // class name, either of which may be null.
                status.lastStatus = in.readParcelable(stdio.StdIOState.class.getClassLoader());
                status.lastError = in.readParcelable(stdio.StdIOState.class.getClassLoader());
                status.maxErrors = in.readInt();
                status.errorCount = in.readInt();
                return status;
            }
            case 8: {
                app.connection.HistoryError error = new app.connection.HistoryError();
                error.status = ParcelUtils.readEnum(in, app.connection.HistoryStatus.class);
                error.cause = ParcelUtils.readEnum(in, app.connection.HistoryErrorCause.class);
                error.message = in.readString();
                return error;
            }
            case 12: {
                history.HistoryState state = new history.HistoryState();
                // The response is a nested parcel read with AddInResponse's class loader and may
                // be null.
                state.response = in.readParcelable(addin.pairing.AddInResponse.class.getClassLoader());
                state.target = ParcelUtils.readEnum(in, history.RequestTarget.class);
                return state;
            }
            case 18: {
                // inline texts follow their resource id only where the id is -1
                ui.dialog.DialogArgs args = new ui.dialog.DialogArgs();
                args.tag = in.readString();
                args.dismissible = in.readByte() != 0;
                args.cancelable = in.readByte() != 0;
                args.touchOutsideCancels = in.readByte() != 0;
                args.titleRes = in.readInt();
                // Example: a title passed as text reads -1 and then the CharSequence; a title
                // passed as a resource reads only its id, and the next int is messageRes.
                if (args.titleRes == -1) {
                    args.titleText = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                }
                args.messageRes = in.readInt();
                if (args.messageRes == -1) {
                    args.messageText = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                }
                args.positiveRes = in.readInt();
                if (args.positiveRes == -1) {
                    args.positiveText = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                }
                args.negativeRes = in.readInt();
                if (args.negativeRes == -1) {
                    args.negativeText = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                }
                args.neutralRes = in.readInt();
                if (args.neutralRes == -1) {
                    args.neutralText = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                }
                // The theme id has no inline form and is always the last value read.
                args.themeRes = in.readInt();
                return args;
            }
            default:
                throw new IllegalStateException("Unknown parcel kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Each kind must map to the class that createFromParcel returns for it, since typed-array
        // reads fill this array with those objects.
        switch (kind) {
            case 1:
                return new ScanResult[size];
            case 2:
                return new ScanResultData[size];
            case 3:
                return new ScanImage[size];
            case 4:
                return new ScanData[size];
            case 9:
                return new ImageCacheEntry[size];
            case 7:
                return new app.connection.ConnectionStatus[size];
            case 8:
                return new app.connection.HistoryError[size];
            case 12:
                return new history.HistoryState[size];
            case 13:
                return new app.wizard.WizardState[size];
            case 16:
                return new addin.pairing.Feedback[size];
            case 17:
                return new addin.pairing.AddInResponse[size];
            case 18:
                return new ui.dialog.DialogArgs[size];
            case 29:
                return new stdio.StdIOState[size];
            default:
                throw new IllegalStateException("Unknown parcel kind " + kind);
        }
    }
}
