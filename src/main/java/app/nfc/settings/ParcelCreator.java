package app.nfc.settings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.b2_2;
import androidx.recyclerview.widget.c2_2;
import androidx.recyclerview.widget.h0_2;

import app.capture.SaveAsParams;
import app.common.HolderType;
import app.common.MultiPurposeHolder;
import app.util.ParcelUtils;

import c9.h;

import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.d_2;
import com.google.android.material.datepicker.r_2;
import com.milerio.android.bluescanner.Announcement;
import com.milerio.android.bluescanner.inputform.FormFileFormat;
import com.milerio.android.bluescanner.inputform.HtmlForm;
import com.milerio.android.bluescanner.inputform.StandardForm;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.office.connections.ConnectionParcel;

import connection.ConnectionsState;

import content.ContentPart;
import content.ScanContent;

import ndef.NdefData;
import ndef.NdefRecordType;
import ndef.NdefTextRecord;
import ndef.NfcVData;
import ndef.NfcVInfo;
import ndef.TagTechnology;

import nfc.reader.ReaderState;
import nfc.reader.TagResult;
import nfc.reader.TagState;

import scan.ScanEntry;
import scan.ScanKind;
import scan.ScanSource;

import selection.PartSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import y8.u_2;

/**
 * One creator serves many parcelable types. The int fixed at construction picks both the array
 * type in newArray and the reader in createFromParcel, so an index must mean the same type in both
 * switches.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int type;

    public ParcelCreator(int i) {
        this.type = i;
    }

    @Override
    public final Object[] newArray(int i) {
        // Any index not matched below, including 29, negatives and larger values, falls to the
        // default and yields the same type as the default reader in createFromParcel.
        switch (this.type) {
            case 0:
                return new NfcSettings[i];
            case 1:
                return new h0_2[i];
            case 2:
                return new b2_2[i];
            case 3:
                return new c2_2[i];
            case 4:
                return new h[i];
            case 5:
                return new MultiPurposeHolder[i];
            case 6:
                return new b_2[i];
            case 7:
                return new d_2[i];
            case 8:
                return new r_2[i];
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
                return new ScanEntry[i];
            case 16:
                return new TagResult[i];
            case 17:
                return new TagState[i];
            case 18:
                return new e8.b_2[i];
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
                return new g.a_2[i];
            case 25:
                return new g2.k[i];
            case 26:
                return new g3.b_2[i];
            case 27:
                return new g3.c_2[i];
            case 28:
                return new g3.h0_2[i];
            default:
                return new g3.o0_2[i];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each case that reads a boolean starts from this false and returns right away, so it
        // never carries over between types.
        boolean flag = false;
        switch (this.type) {
            case 0:
                // Fields are read in exactly the order the writer put them. A boolean is one byte,
                // and any nonzero byte means true. Adding or moving a field here without changing
                // the writer shifts every later read.
                NfcSettings nfcSettings = new NfcSettings();
                nfcSettings.tagTechnologies = ParcelUtils.readEnumSet(parcel, TagTechnology.class);
                nfcSettings.filterTechnologies = parcel.readByte() != 0;
                nfcSettings.selectedTechnologies = ParcelUtils.readEnumSet(parcel, TagTechnology.class);
                nfcSettings.idFormat = (TagOutputFormat) ParcelUtils.readEnum(parcel, TagOutputFormat.class);
                nfcSettings.idSeparator = parcel.readString();
                nfcSettings.reverseId = parcel.readByte() != 0;
                nfcSettings.readNdef = parcel.readByte() != 0;
                nfcSettings.readRawData = parcel.readByte() != 0;
                nfcSettings.recordTypes = ParcelUtils.readEnumSet(parcel, NdefRecordType.class);
                nfcSettings.recordSeparator = parcel.readString();
                nfcSettings.readMemory = parcel.readByte() != 0;
                nfcSettings.firstBlock = parcel.readInt();
                nfcSettings.blockCount = parcel.readInt();
                nfcSettings.beep = parcel.readByte() != 0;
                nfcSettings.vibrate = parcel.readByte() != 0;
                nfcSettings.showToast = parcel.readByte() != 0;
                nfcSettings.continuous = parcel.readByte() != 0;
                nfcSettings.dataFormat = (TagOutputFormat) ParcelUtils.readEnum(parcel, TagOutputFormat.class);
                nfcSettings.dataSeparator = parcel.readString();
                nfcSettings.writeEnabled = parcel.readByte() != 0;
                nfcSettings.writeText = parcel.readString();
                nfcSettings.writeUri = parcel.readString();
                nfcSettings.status = (Status2) ParcelUtils.readEnum(parcel, Status2.class);
                nfcSettings.lockTag = parcel.readByte() != 0;
                if (parcel.readByte() != 0) {
                    flag = true;
                }
                nfcSettings.autoClose = flag;
                return nfcSettings;
            case 1:
                h0_2 savedState = new h0_2();
                savedState.q = parcel.readInt();
                savedState.H = parcel.readInt();
                // This boolean is stored as an int, and only the value 1 counts as true. Case 14
                // instead treats any nonzero int as true.
                if (parcel.readInt() == 1) {
                    flag = true;
                }
                savedState.L = flag;
                return savedState;
            case 2:
                b2_2 spanItem = new b2_2();
                spanItem.q = parcel.readInt();
                spanItem.H = parcel.readInt();
                spanItem.M = parcel.readInt() == 1;
                int gapCount = parcel.readInt();
                // When the count is zero or negative, nothing more is read and L is left
                // unassigned. readIntArray needs the array length to match the stored length.
                if (gapCount > 0) {
                    int[] gaps = new int[gapCount];
                    spanItem.L = gaps;
                    parcel.readIntArray(gaps);
                }
                return spanItem;
            case 3:
                c2_2 layoutState = new c2_2();
                layoutState.q = parcel.readInt();
                layoutState.H = parcel.readInt();
                // Two count-prefixed arrays follow each other. Each count is kept in its own field
                // even when it is zero, and the array field is set only for a positive count.
                int offsetCount = parcel.readInt();
                layoutState.L = offsetCount;
                if (offsetCount > 0) {
                    int[] offsets = new int[offsetCount];
                    layoutState.M = offsets;
                    parcel.readIntArray(offsets);
                }
                int lookupCount = parcel.readInt();
                layoutState.Q = lookupCount;
                if (lookupCount > 0) {
                    int[] lookup = new int[lookupCount];
                    layoutState.X = lookup;
                    parcel.readIntArray(lookup);
                }
                layoutState.Z = parcel.readInt() == 1;
                layoutState.b0 = parcel.readInt() == 1;
                layoutState.c0 = parcel.readInt() == 1;
                // The class loader is passed so the list elements can be instantiated.
                layoutState.Y = parcel.readArrayList(b2_2.class.getClassLoader());
                return layoutState;
            case 4:
                h navigationState = new h();
                navigationState.q = parcel.readInt();
                navigationState.H = (u_2) parcel.readParcelable(h.class.getClassLoader());
                return navigationState;
            case 5:
                MultiPurposeHolder holder = new MultiPurposeHolder();
                holder.type = (HolderType) ParcelUtils.readEnum(parcel, HolderType.class);
                holder.text = parcel.readString();
                holder.value = parcel.readInt();
                holder.extra = parcel.readString();
                return holder;
            case 6:
                // The parcel holds start, end, openAt, then validator. The constructor takes
                // validator before openAt, so the read order and the argument order must not be
                // made to match each other.
                r_2 start = (r_2) parcel.readParcelable(r_2.class.getClassLoader());
                r_2 end = (r_2) parcel.readParcelable(r_2.class.getClassLoader());
                r_2 openAt = (r_2) parcel.readParcelable(r_2.class.getClassLoader());
                d_2 validator = (d_2) parcel.readParcelable(d_2.class.getClassLoader());
                int firstDay = parcel.readInt();
                return new b_2(start, end, validator, openAt, firstDay);
            case 7:
                return new d_2(parcel.readLong());
            case 8:
                // Java evaluates arguments left to right, so the first int in the parcel becomes
                // the first argument.
                return r_2.a(parcel.readInt(), parcel.readInt());
            case 9:
                return new Announcement(parcel);
            case 10:
                HtmlForm htmlForm = new HtmlForm();
                htmlForm.readFromParcel(parcel);
                return htmlForm;
            case 11:
                return new StandardForm(parcel, 0);
            case 12:
                return new FormFileFormat(parcel);
            case 13:
                return new InputField(parcel);
            case 14:
                ConnectionParcel connectionParcel = new ConnectionParcel();
                // fromParcel consumes its own section first. The enabled flag and the name follow
                // it.
                connectionParcel.state = ConnectionsState.fromParcel(parcel);
                if (parcel.readInt() != 0) {
                    flag = true;
                }
                connectionParcel.enabled = flag;
                connectionParcel.name = parcel.readString();
                return connectionParcel;
            case 15:
                ScanEntry scanEntry = new ScanEntry();
                scanEntry.source = (ScanSource) ParcelUtils.readEnum(parcel, ScanSource.class);
                scanEntry.kind = (ScanKind) ParcelUtils.readEnum(parcel, ScanKind.class);
                scanEntry.timestamp = parcel.readLong();
                ScanContent scanContent = (ScanContent) parcel.readParcelable(ScanContent.class.getClassLoader());
                scanEntry.content = scanContent;
                PartSelection selection;
                // A null content or a null parts array both count as zero parts and give a null
                // selection.
                if (scanContent != null) {
                    ContentPart[] parts = scanContent.parts;
                    int length;
                    if (parts != null) {
                        length = parts.length;
                    } else {
                        length = 0;
                    }
                    // select the last part, if there is any
                    if (length == 1) {
                        // With one part, index 0 is also the last index. With 3 parts, index 2 is
                        // selected.
                        selection = PartSelection.of(scanContent, 0);
                    } else if (length > 1) {
                        selection = PartSelection.of(scanContent, length - 1);
                    } else {
                        selection = null;
                    }
                } else {
                    selection = null;
                }
                scanEntry.selection = selection;
                return scanEntry;
            case 16:
                TagResult tagResult = new TagResult();
                // The tag object is not part of the parcel, so an unparceled result always has a
                // null tag. Only the data captured from it is restored.
                tagResult.tag = null;
                tagResult.technologies = ParcelUtils.readEnumSet(parcel, TagTechnology.class);
                tagResult.ndefSupported = parcel.readByte() != 0;
                // The id is stored as a length prefix followed by the bytes. The length read here
                // must equal the stored array length, or readByteArray fails.
                byte[] id = new byte[parcel.readInt()];
                parcel.readByteArray(id);
                tagResult.id = id;
                tagResult.ndefData = (NdefData) parcel.readParcelable(NdefData.class.getClassLoader());
                tagResult.nfcVData = (NfcVData) parcel.readParcelable(NfcVData.class.getClassLoader());
                tagResult.writable = parcel.readByte() != 0;
                return tagResult;
            case 17:
                TagState tagState = new TagState();
                tagState.active = parcel.readByte() != 1;
                tagState.readerState = (ReaderState) ParcelUtils.readEnum(parcel, ReaderState.class);
                return tagState;
            case 18:
                e8.b_2 badgeState = new e8.b_2();
                badgeState.b0 = 255;
                badgeState.d0 = -2;
                badgeState.e0 = -2;
                badgeState.f0 = -2;
                badgeState.m0 = Boolean.TRUE;
                badgeState.q = parcel.readInt();
                // Boxed fields come through readSerializable and may be null. The order follows
                // the writer, not the field names: v0 comes before t0 and u0, and m0, g0, w0 come
                // last, before x0.
                badgeState.H = (Integer) parcel.readSerializable();
                badgeState.L = (Integer) parcel.readSerializable();
                badgeState.M = (Integer) parcel.readSerializable();
                badgeState.Q = (Integer) parcel.readSerializable();
                badgeState.X = (Integer) parcel.readSerializable();
                badgeState.Y = (Integer) parcel.readSerializable();
                badgeState.Z = (Integer) parcel.readSerializable();
                badgeState.b0 = parcel.readInt();
                badgeState.c0 = parcel.readString();
                badgeState.d0 = parcel.readInt();
                badgeState.e0 = parcel.readInt();
                badgeState.f0 = parcel.readInt();
                badgeState.h0 = parcel.readString();
                badgeState.i0 = parcel.readString();
                badgeState.j0 = parcel.readInt();
                badgeState.l0 = (Integer) parcel.readSerializable();
                badgeState.n0 = (Integer) parcel.readSerializable();
                badgeState.o0 = (Integer) parcel.readSerializable();
                badgeState.p0 = (Integer) parcel.readSerializable();
                badgeState.q0 = (Integer) parcel.readSerializable();
                badgeState.r0 = (Integer) parcel.readSerializable();
                badgeState.s0 = (Integer) parcel.readSerializable();
                badgeState.v0 = (Integer) parcel.readSerializable();
                badgeState.t0 = (Integer) parcel.readSerializable();
                badgeState.u0 = (Integer) parcel.readSerializable();
                badgeState.m0 = (Boolean) parcel.readSerializable();
                badgeState.g0 = (Locale) parcel.readSerializable();
                badgeState.w0 = (Boolean) parcel.readSerializable();
                badgeState.x0 = (Integer) parcel.readSerializable();
                return badgeState;
            case 19:
                SaveAsParams saveAsParams = new SaveAsParams();
                // The file is read through Java serialization and may be null.
                saveAsParams.file = (File) parcel.readSerializable();
                saveAsParams.name = parcel.readString();
                saveAsParams.title = parcel.readString();
                return saveAsParams;
            case 20:
                NdefTextRecord textRecord = new NdefTextRecord();
                textRecord.text = parcel.readString();
                return textRecord;
            case 21:
                NfcVInfo nfcVInfo = new NfcVInfo();
                // Two length-prefixed arrays come first, bytes then ints, and the block size and
                // block count follow them.
                byte[] data = new byte[parcel.readInt()];
                parcel.readByteArray(data);
                nfcVInfo.data = data;
                int[] values = new int[parcel.readInt()];
                parcel.readIntArray(values);
                nfcVInfo.values = values;
                nfcVInfo.blockSize = parcel.readInt();
                nfcVInfo.blockCount = parcel.readInt();
                return nfcVInfo;
            case 22:
                return new NdefData(parcel);
            case 23:
                return new NfcVData(parcel);
            case 24:
                return new g.a_2(parcel);
            case 25:
                // The constructor consumes its own part of the parcel before q is read, so q sits
                // after that part in the stream.
                g2.k scrollState = new g2.k(parcel);
                scrollState.q = parcel.readInt();
                return scrollState;
            case 26:
                return new g3.b_2(parcel);
            case 27:
                return new g3.c_2(parcel);
            case 28:
                g3.h0_2 launchInfo = new g3.h0_2();
                launchInfo.q = parcel.readString();
                launchInfo.H = parcel.readInt();
                return launchInfo;
            default:
                g3.o0_2 managerState = new g3.o0_2();
                managerState.Q = null;
                managerState.X = new ArrayList<>();
                managerState.Y = new ArrayList<>();
                // Lists are created from the parcel, so the empty lists assigned above are
                // replaced. The typed entries are rebuilt through the CREATOR of each element
                // type, in the order of cases 26, 27 and 28.
                managerState.q = parcel.createStringArrayList();
                managerState.H = parcel.createStringArrayList();
                managerState.L = parcel.createTypedArray(g3.b_2.CREATOR);
                managerState.M = parcel.readInt();
                managerState.Q = parcel.readString();
                managerState.X = parcel.createStringArrayList();
                managerState.Y = parcel.createTypedArrayList(g3.c_2.CREATOR);
                managerState.Z = parcel.createTypedArrayList(g3.h0_2.CREATOR);
                return managerState;
        }
    }
}
