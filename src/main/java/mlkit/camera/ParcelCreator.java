/*
 * Rebuilds one of nine parcelable classes from a Parcel, the class chosen by the type code given
 * at construction. createFromParcel reads each class's fields in a fixed order, so every case must
 * match, field for field, the order its class writes them; Resolution's writeToParcel, an int then
 * an enum, matches case 0. newArray uses the same code-to-class mapping: codes 0 to 7 each name
 * one class, and every other code falls to SavedScanKeyState.
 */
package mlkit.camera;

import android.os.Parcel;
import android.os.Parcelable;

import app.bluetooth.BluetoothDeviceSavedState;
import app.db.job.DbJobStatus;
import app.db.job.ExportRequest;
import app.db.job.ScanRecord;
import app.history.CheckedItemsState;
import app.history.ExportMode;
import app.history.HistoryViewState;
import app.mlkit.BarcodeSettings;
import app.mlkit.SelectMode;
import app.permission2.PermissionRequest;
import app.scan.ReadMode;
import app.scan.config.ScanParameters;
import app.util.ParcelUtils;
import com.google.zxing.BarcodeFormat;
import androidx.collection.LongSparseArray;
import ocr.MatchMode;
import ocr.OcrSettings;
import ocr.RecognitionScript;
import scankey.SavedScanKeyState;

import java.util.Set;
import java.util.regex.Pattern;

public final class ParcelCreator implements Parcelable.Creator {
    /**
     * The code is fixed for the creator's life, so one instance always builds the same class.
     */
    public ParcelCreator(int i){
        super();
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch(this.type){
            case 0:
                // The no-argument constructor skips the 0 to 4 clamp, so quality is kept as read;
                // getSize gives any value outside that range the 1280 by 960 size.
                Resolution resolution = new Resolution();
                resolution.quality = in.readInt();
                resolution.source = (ResolutionSource)ParcelUtils.readEnum(in, ResolutionSource.class);
                return resolution;
            case 1:
                // The constructor gets the parcel first, so deviceAddress is the string written
                // right after whatever that constructor reads.
                BluetoothDeviceSavedState bluetoothDeviceSavedState = new BluetoothDeviceSavedState(in);
                bluetoothDeviceSavedState.deviceAddress = in.readString();
                return bluetoothDeviceSavedState;
            case 2:
                HistoryViewState historyViewState = new HistoryViewState();
                // Booleans travel as bytes: any nonzero byte reads as true, 0 as false.
                historyViewState.dirty = in.readByte() != 0;
                historyViewState.state = in.readInt();
                // exportStatus, exportRequest and clickedItem are nested parcelables, each located
                // through its own class's loader.
                historyViewState.exportStatus = (DbJobStatus) in.readParcelable(DbJobStatus.class.getClassLoader());
                historyViewState.exportRequest = (ExportRequest)in.readParcelable(ExportRequest.class.getClassLoader());
                historyViewState.exportMode = (ExportMode)ParcelUtils.readEnum(in, ExportMode.class);
                historyViewState.actionMode = in.readByte() != 0;
                // selectedIds arrives as a serialized raw Set, so its element types are not
                // checked here.
                historyViewState.selectedIds = (Set)in.readSerializable();
                historyViewState.clickedItem = (ScanRecord)in.readParcelable(ScanRecord.class.getClassLoader());
                historyViewState.enabled = in.readByte() != 0;
                return historyViewState;
            case 3:
                CheckedItemsState checkedItemsState = new CheckedItemsState();
                checkedItemsState.checkedItemCount = in.readInt();
                checkedItemsState.checkStates = in.readSparseBooleanArray();
                // The count prefixes the key-value pairs: a count of 2 reads long, int, long, int.
                // A negative count, such as -1, reads no pairs and leaves checkedIds as the
                // constructor set it.
                int idsSize = in.readInt();
                if (idsSize >= 0) {
                    checkedItemsState.checkedIds = new LongSparseArray(idsSize);

                    for(int i = 0; i < idsSize; ++i) {
                        long key = in.readLong();
                        int value = in.readInt();
                        checkedItemsState.checkedIds.put(key, value);
                    }
                }
                return checkedItemsState;
            case 4:
                OcrSettings ocrSettings = new OcrSettings();
                ocrSettings.script = (RecognitionScript)ParcelUtils.readEnum(in, RecognitionScript.class);
                ocrSettings.scriptPrefix = in.readString();
                ocrSettings.scriptSuffix = in.readString();
                ocrSettings.orientation = in.readInt();
                // The nested Resolution is read through its own CREATOR, which is this class with
                // type 0.
                ocrSettings.targetResolution = (Resolution)in.readParcelable(Resolution.class.getClassLoader());
                ocrSettings.torchAtStart = in.readByte() != 0;
                ocrSettings.lineSeparator = in.readString();
                // The regex Pattern travels by Java serialization.
                ocrSettings.pattern = (Pattern)in.readSerializable();
                ocrSettings.matchMode = (MatchMode)ParcelUtils.readEnum(in, MatchMode.class);
                ocrSettings.replacement = in.readString();
                return ocrSettings;
            case 5:
                BarcodeSettings barcodeSettings = new BarcodeSettings();
                barcodeSettings.orientation = in.readInt();
                // formats is read as an untyped list using Integer's class loader.
                barcodeSettings.formats = in.readArrayList(Integer.class.getClassLoader());
                barcodeSettings.readMode = (ReadMode)ParcelUtils.readEnum(in, ReadMode.class);
                barcodeSettings.accuracy = in.readInt();
                barcodeSettings.includeSymbologyId = in.readByte() != 0;
                barcodeSettings.includeResultImage = in.readByte() != 0;
                barcodeSettings.dataPrefix = in.readString();
                barcodeSettings.dataSuffix = in.readString();
                barcodeSettings.selectMode = (SelectMode)ParcelUtils.readEnum(in, SelectMode.class);
                barcodeSettings.singleResultConfirmationTime = in.readInt();
                barcodeSettings.multiResultEnabled = in.readByte() != 0;
                barcodeSettings.multiResultAllowDuplicates = in.readByte() != 0;
                barcodeSettings.targetResolution = (Resolution)in.readParcelable(Resolution.class.getClassLoader());
                barcodeSettings.torchAtStart = in.readByte() != 0;
                barcodeSettings.silent = in.readByte() != 0;
                barcodeSettings.continuous = in.readByte() != 0;
                barcodeSettings.persistentHistory = in.readByte() != 0;
                return barcodeSettings;
            case 6:
                // Only the PermissionRequest constructor reads this case; no field is read here.
                PermissionRequest permissionRequest = new PermissionRequest(in);
                return permissionRequest;
            case 7:
                ScanParameters scanParameters = new ScanParameters();
                scanParameters.formats = ParcelUtils.readEnums(in, BarcodeFormat.class);
                scanParameters.readMode = (ReadMode)ParcelUtils.readEnum(in, ReadMode.class);
                scanParameters.profileName = in.readString();
                scanParameters.dataPrefix = in.readString();
                scanParameters.dataSuffix = in.readString();
                scanParameters.frontLight = in.readByte() != 0;
                scanParameters.orientation = in.readInt();
                return scanParameters;
            // Any code outside 0 to 7, such as 8 or -1, builds a SavedScanKeyState, whose
            // selectedIndex follows what its constructor reads.
            default:
                SavedScanKeyState savedScanKeyState = new SavedScanKeyState(in);
                savedScanKeyState.selectedIndex = in.readInt();
                return savedScanKeyState;
        }
    }

    /**
     * Each array's element type matches the class createFromParcel builds for the same code.
     */
    @Override
    public final Object[] newArray(int size) {
        switch(this.type){
            case 0:
                return new Resolution[size];
            case 1:
                return new BluetoothDeviceSavedState[size];
            case 2:
                return new HistoryViewState[size];
            case 3:
                return new CheckedItemsState[size];
            case 4:
                return new OcrSettings[size];
            case 5:
                return new BarcodeSettings[size];
            case 6:
                return new PermissionRequest[size];
            case 7:
                return new ScanParameters[size];
            default:
                return new SavedScanKeyState[size];
        }

    }

    /**
     * Set once in the constructor; 0 is the code Resolution.CREATOR passes.
     */
    public final int type;
}
