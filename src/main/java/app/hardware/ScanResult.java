/*
 * Wraps a scan-wrapper result with the scanner type, the trigger button and the capture time.
 * create builds a result only when the data array has entries and returns null otherwise, and it
 * fills lastItem from the last entry through MultiPurposeHolder. The object travels between
 * components as a Parcelable.
 */
package app.hardware;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.common.MultiPurposeHolder;
import app.nfc.settings.ParcelCreator;
import app.util.ParcelUtils;

/**
 * This class inside packages ´app.hardware´ provides the result data class for a scanner.
 */
public final class ScanResult implements Parcelable {
    public ScannerType device;
    public ScanButton trigger;
    public long timestamp;
    public app.scan3.ScanResult data;

    public MultiPurposeHolder lastItem;

    /**
     * A null trigger becomes Undefined; timestamp stays 0 and data and lastItem null until create
     * fills them.
     */
    public ScanResult(@NonNull ScannerType device, ScanButton trigger) {
        this.trigger = ScanButton.Undefined;
        this.timestamp = 0;
        this.data = null;
        this.lastItem = null;
        this.device = device;
        if (trigger != null) this.trigger = trigger;
    }

    public static ScanResult create(
            @NonNull ScannerType device, ScanButton trigger, app.scan3.ScanResult data
    ) {
        ScanResult result = null;
        int count = (data.data != null) ? data.data.length : 0;

        if (count > 0) {
            result = new ScanResult(device, trigger);
            result.timestamp = System.currentTimeMillis();
            result.data = data;

            data = result.data;
            count = (data.data != null) ? data.data.length : 0;
            // Both branches pick the last entry: one entry gives index 0, three entries give index
            // 2.
            result.lastItem = count == 1
                    ? MultiPurposeHolder.fromScanResult(result.data, 0)
                    : count > 1 ? MultiPurposeHolder.fromScanResult(result.data, count - 1) : null;
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("BUTTON = " + trigger + "\n");
        s.append("DEVICE = " + device + "\n");
        s.append(String.format(
                java.util.Locale.getDefault(), "TIME SCAN = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", timestamp
        ));
        s.append("SCAN_DATA = " + data + "\n");

        return s.toString();
    }

    /* PARCELABLE */
    public static final Creator<ScanResult> CREATOR = new ParcelCreator(15);

    public ScanResult() {
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order is trigger, device, timestamp, data; lastItem is not written.
        ParcelUtils.writeEnum(dest, trigger);
        ParcelUtils.writeEnum(dest, device);
        dest.writeLong(timestamp);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /* END OF PARCELABLE */
}
