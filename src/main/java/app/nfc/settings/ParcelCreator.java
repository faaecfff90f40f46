/*
 * Rebuilds app and library objects from a Parcel, with one creator class serving many types
 * through the integer code given to its constructor. Both newArray and createFromParcel switch on
 * that code, so one instance always yields one type. Codes 0 to 28 each name a type, and every
 * other value falls to the default branch. App types are rebuilt here field by field, or through
 * their own parcel constructor or readFromParcel. Library types are handed to the CREATOR that the
 * library class declares itself, which libraryCreator finds by reflection.
 */
package app.nfc.settings;

import android.os.Parcel;
import android.os.Parcelable;


import app.capture.SaveAsParams;
import app.util.ParcelUtils;


import com.milerio.android.bluescanner.Announcement;
import com.milerio.android.bluescanner.inputform.FormFileFormat;
import com.milerio.android.bluescanner.inputform.HtmlForm;
import com.milerio.android.bluescanner.inputform.StandardForm;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.office.connections.ConnectionParcel;

import session.ConnectionsState;


import app.nfc.tech.NdefData;
import app.nfc.tech.NdefRecordType;
import app.nfc.tech.NdefTextRecord;
import app.nfc.tech.NfcVData;
import app.nfc.tech.NfcVInfo;
import app.nfc.tech.TagTechnology;

import nfc.reader.ReaderState;
import nfc.reader.TagResult;
import nfc.reader.TagState;



import java.io.File;
import java.util.ArrayList;
import java.util.Locale;


/**
 * Raw Parcelable.Creator, so results come back as Object and callers must cast to the class that
 * matches type.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Selects the target class; it never changes after construction and is read by both switch
     * methods.
     */
    public final int type;

    /**
     * Any int is accepted; a value outside 0 to 28, including a negative one, behaves like the
     * default branch.
     */
    public ParcelCreator(int i) {
        this.type = i;
    }

    /**
     * The creator that a served library class (not public to this package) carries itself; the
     * library kinds of this creator hand their work to it.
     */
    public static Parcelable.Creator<?> libraryCreator(final String className) {
        // getField finds only public fields, inherited ones included; a class without a public
        // CREATOR raises NoSuchFieldException, which the catch below handles.
        try {
            final java.lang.reflect.Field field = Class.forName(className).getField("CREATOR");
            // Needed because the declaring class may not be public, and reflection would otherwise
            // refuse to read even its public field from this package.
            field.setAccessible(true);
            // The null receiver works because CREATOR is static; the unchecked cast means a field
            // of another type fails here with ClassCastException, which is not caught.
            return (Parcelable.Creator<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or field becomes an unchecked exception, so the calling newArray or
            // createFromParcel aborts instead of returning null.
            throw new IllegalStateException("No parcel creator in " + className, e);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Each branch builds an array of the same class that createFromParcel yields for that
        // code, so restored elements fit without an ArrayStoreException; library cases let the
        // library's creator choose the element type.
        switch (this.type) {
            case 0:
                return new NfcSettings[i];
            case 1:
                return libraryCreator("androidx.recyclerview.widget.LinearLayoutManager$SavedState").newArray(i);
            case 2:
                return libraryCreator("androidx.recyclerview.widget.StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem").newArray(i);
            case 3:
                return libraryCreator("androidx.recyclerview.widget.StaggeredGridLayoutManager$SavedState").newArray(i);
            case 4:
                return libraryCreator("com.google.android.material.navigation.NavigationBarPresenter$SavedState").newArray(i);
            case 5:
                return new dallanix.HostSettings[i];
            case 6:
                return libraryCreator("com.google.android.material.datepicker.CalendarConstraints").newArray(i);
            case 7:
                return libraryCreator("com.google.android.material.datepicker.DateValidatorPointForward").newArray(i);
            case 8:
                return libraryCreator("com.google.android.material.datepicker.Month").newArray(i);
            case 9:
                return new Announcement[i];
            case 10:
                return new HtmlForm[i];
            case 11:
                return new StandardForm[i];
            case 12:
                return new FormFileFormat[i];
            case 13:
                return new InputField[i];
            case 14:
                return new ConnectionParcel[i];
            case 15:
                return new app.hardware.ScanResult[i];
            case 16:
                return new TagResult[i];
            case 17:
                return new TagState[i];
            case 18:
                return libraryCreator("com.google.android.material.badge.BadgeDrawable$SavedState").newArray(i);
            case 19:
                return new SaveAsParams[i];
            case 20:
                return new NdefTextRecord[i];
            case 21:
                return new NfcVInfo[i];
            case 22:
                return new NdefData[i];
            case 23:
                return new NfcVData[i];
            case 24:
                return libraryCreator("androidx.activity.result.ActivityResult").newArray(i);
            case 25:
                return libraryCreator("androidx.core.widget.NestedScrollView$SavedState").newArray(i);
            case 26:
                return libraryCreator("androidx.fragment.app.BackStackState").newArray(i);
            case 27:
                return libraryCreator("androidx.fragment.app.FragmentState").newArray(i);
            case 28:
                return libraryCreator("androidx.fragment.app.FragmentManager$LaunchedFragmentInfo").newArray(i);
            // Covers code 29 and every out-of-range code.
            default:
                return libraryCreator("androidx.fragment.app.FragmentManagerState").newArray(i);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Only cases 0 and 14 set this scratch flag, and each call starts from false because the
        // local is fresh.
        boolean flag = false;
        // Each branch must read the same fields, in the same order and widths, that the writing
        // side used; one read out of step shifts every later field.
        switch (this.type) {
            case 0:
                NfcSettings nfcSettings = new NfcSettings();
                // Enums and enum sets go through ParcelUtils, and booleans are single bytes where
                // any nonzero value means true.
                nfcSettings.technologies = ParcelUtils.readEnumSet(parcel, TagTechnology.class);
                nfcSettings.tagIdReadEnabled = parcel.readByte() != 0;
                nfcSettings.tagIdOutputTechnologies = ParcelUtils.readEnumSet(parcel, TagTechnology.class);
                nfcSettings.tagIdOutputFormat = ParcelUtils.readEnum(parcel, TagOutputFormat.class);
                nfcSettings.tagIdHexSeparator = parcel.readString();
                nfcSettings.tagIdHexLowercase = parcel.readByte() != 0;
                nfcSettings.ndefReadEnabled = parcel.readByte() != 0;
                nfcSettings.ndefReadPrioritized = parcel.readByte() != 0;
                nfcSettings.ndefRecordTypes = ParcelUtils.readEnumSet(parcel, NdefRecordType.class);
                nfcSettings.ndefRecordSeparator = parcel.readString();
                nfcSettings.nfcVReadEnabled = parcel.readByte() != 0;
                // Block start and length come back as plain ints with no range check here.
                nfcSettings.nfcVDataBlockStart = parcel.readInt();
                nfcSettings.nfcVDataBlockLength = parcel.readInt();
                nfcSettings.nfcVAddressFlag = parcel.readByte() != 0;
                nfcSettings.nfcVMultiBlockRead = parcel.readByte() != 0;
                nfcSettings.nfcVOptionFlag = parcel.readByte() != 0;
                nfcSettings.nfcVOutputReversed = parcel.readByte() != 0;
                nfcSettings.nfcVOutputFormat = ParcelUtils.readEnum(parcel, TagOutputFormat.class);
                nfcSettings.nfcVHexSeparator = parcel.readString();
                nfcSettings.nfcVHexLowercase = parcel.readByte() != 0;
                nfcSettings.dataPrefix = parcel.readString();
                nfcSettings.dataSuffix = parcel.readString();
                // The vibrate setting holds one of the four Status2 values rather than a boolean
                // like the other UI flags.
                nfcSettings.uiVibrate = ParcelUtils.readEnum(parcel, Status2.class);
                nfcSettings.uiConfirmNeeded = parcel.readByte() != 0;
                // The last byte goes through flag with the same rule: 1 gives true, 0 leaves it
                // false.
                if (parcel.readByte() != 0) {
                    flag = true;
                }
                nfcSettings.uiShowDetails = flag;
                return nfcSettings;
            case 1:
                return libraryCreator("androidx.recyclerview.widget.LinearLayoutManager$SavedState").createFromParcel(parcel);
            case 2:
                return libraryCreator("androidx.recyclerview.widget.StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem").createFromParcel(parcel);
            case 3:
                return libraryCreator("androidx.recyclerview.widget.StaggeredGridLayoutManager$SavedState").createFromParcel(parcel);
            case 4:
                return libraryCreator("com.google.android.material.navigation.NavigationBarPresenter$SavedState").createFromParcel(parcel);
            case 5:
                dallanix.HostSettings hostSettings = new dallanix.HostSettings();
                // Field order for this type is host type, host name, port as an int, then the
                // error message.
                hostSettings.hostType = (dallanix.HostType) ParcelUtils.readEnum(parcel, dallanix.HostType.class);
                hostSettings.hostName = parcel.readString();
                hostSettings.port = parcel.readInt();
                hostSettings.errorMessage = parcel.readString();
                return hostSettings;
            case 6:
                return libraryCreator("com.google.android.material.datepicker.CalendarConstraints").createFromParcel(parcel);
            case 7:
                return libraryCreator("com.google.android.material.datepicker.DateValidatorPointForward").createFromParcel(parcel);
            case 8:
                return libraryCreator("com.google.android.material.datepicker.Month").createFromParcel(parcel);
            case 9:
                // Types with a parcel constructor read their own fields, and the parcel position
                // afterwards is wherever that constructor stopped.
                return new Announcement(parcel);
            case 10:
                // This form is built empty and then fills itself from the parcel.
                HtmlForm htmlForm = new HtmlForm();
                htmlForm.readFromParcel(parcel);
                return htmlForm;
            case 11:
                return new StandardForm(parcel);
            case 12:
                return new FormFileFormat(parcel);
            case 13:
                return new InputField(parcel);
            case 14:
                ConnectionParcel connectionParcel = new ConnectionParcel();
                // The connection settings are consumed first, so the enabled flag and the name
                // must follow them in the stream.
                connectionParcel.settings = ConnectionsState.fromParcel(parcel);
                // Enabled is stored as a whole int, unlike the byte flags in case 0; reading a
                // byte here would shift the name that follows.
                if (parcel.readInt() != 0) {
                    flag = true;
                }
                connectionParcel.enabled = flag;
                connectionParcel.name = parcel.readString();
                return connectionParcel;
            case 15:
                app.hardware.ScanResult scanEntry = new app.hardware.ScanResult();
                scanEntry.trigger = ParcelUtils.readEnum(parcel, app.hardware.ScanButton.class);
                scanEntry.device = ParcelUtils.readEnum(parcel, app.hardware.ScannerType.class);
                scanEntry.timestamp = parcel.readLong();
                // The nested parcelable is resolved with its own class's loader; if null was
                // written, data and lastItem both stay null.
                app.scan3.ScanResult scanContent = (app.scan3.ScanResult) parcel.readParcelable(app.scan3.ScanResult.class.getClassLoader());
                scanEntry.data = scanContent;
                app.common.MultiPurposeHolder selection;
                // lastItem is not in the parcel; it is derived from the restored data.
                if (scanContent != null) {
                    app.scan3.ScanData[] parts = scanContent.data;
                    int length;
                    if (parts != null) {
                        length = parts.length;
                    } else {
                        length = 0;
                    }
                    // select the last part, if there is any
                    if (length == 1) {
                        // With one part, index 0 is also the last index, so both branches pick
                        // length - 1: one part gives 0, three parts give 2.
                        selection = app.common.MultiPurposeHolder.fromScanResult(scanContent, 0);
                    } else if (length > 1) {
                        selection = app.common.MultiPurposeHolder.fromScanResult(scanContent, length - 1);
                    } else {
                        // An empty or missing part array leaves no selection rather than asking
                        // for index -1.
                        selection = null;
                    }
                } else {
                    selection = null;
                }
                scanEntry.lastItem = selection;
                return scanEntry;
            case 16:
                TagResult tagResult = new TagResult();
                // The tag object is not part of the parcel; only the data captured from it is
                // restored.
                tagResult.techs = ParcelUtils.readEnumSet(parcel, TagTechnology.class);
                tagResult.techSupported = parcel.readByte() != 0;
                // The int prefix sizes the array; readByteArray then checks its own stored length
                // against that size and throws on a mismatch, and a negative prefix throws
                // NegativeArraySizeException.
                byte[] id = new byte[parcel.readInt()];
                parcel.readByteArray(id);
                tagResult.payload = id;
                // Either nested data object may be null when no such data was captured.
                tagResult.ndefData = (NdefData) parcel.readParcelable(NdefData.class.getClassLoader());
                tagResult.nfcVData = (NfcVData) parcel.readParcelable(NfcVData.class.getClassLoader());
                tagResult.complete = parcel.readByte() != 0;
                return tagResult;
            case 17:
                TagState tagState = new TagState();
                // The success byte precedes the reader state enum.
                tagState.success = parcel.readByte() != 0;
                tagState.state = (ReaderState) ParcelUtils.readEnum(parcel, ReaderState.class);
                return tagState;
            case 18:
                return libraryCreator("com.google.android.material.badge.BadgeDrawable$SavedState").createFromParcel(parcel);
            case 19:
                SaveAsParams saveAsParams = new SaveAsParams();
                // The file travels by Java serialization, and a null written value reads back as
                // null.
                saveAsParams.file = (File) parcel.readSerializable();
                saveAsParams.mimeType = parcel.readString();
                saveAsParams.fileName = parcel.readString();
                return saveAsParams;
            case 20:
                NdefTextRecord textRecord = new NdefTextRecord();
                textRecord.text = parcel.readString();
                return textRecord;
            case 21:
                NfcVInfo nfcVInfo = new NfcVInfo();
                // Same length-prefixed pattern as the tag id: the int sizes the array and
                // readByteArray verifies it.
                byte[] data = new byte[parcel.readInt()];
                parcel.readByteArray(data);
                nfcVInfo.data = data;
                // readIntArray likewise verifies the stored length against this array's size
                // before filling it.
                int[] values = new int[parcel.readInt()];
                parcel.readIntArray(values);
                nfcVInfo.values = values;
                // Block size and count follow both arrays.
                nfcVInfo.blockSize = parcel.readInt();
                nfcVInfo.blockCount = parcel.readInt();
                return nfcVInfo;
            case 22:
                // Both data types rebuild themselves through their parcel constructors.
                return new NdefData(parcel);
            case 23:
                return new NfcVData(parcel);
            case 24:
                return libraryCreator("androidx.activity.result.ActivityResult").createFromParcel(parcel);
            case 25:
                return libraryCreator("androidx.core.widget.NestedScrollView$SavedState").createFromParcel(parcel);
            case 26:
                return libraryCreator("androidx.fragment.app.BackStackState").createFromParcel(parcel);
            case 27:
                return libraryCreator("androidx.fragment.app.FragmentState").createFromParcel(parcel);
            case 28:
                return libraryCreator("androidx.fragment.app.FragmentManager$LaunchedFragmentInfo").createFromParcel(parcel);
            default:
                // Reached for code 29 and any other unmatched code.
                return libraryCreator("androidx.fragment.app.FragmentManagerState").createFromParcel(parcel);
        }
    }
}
