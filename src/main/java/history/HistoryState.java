/*
 * Holds the state of a history request and decides where the next request goes. resolveTarget
 * picks the next history item while items are pending, the last history item once the scan is old
 * enough, and realtime data otherwise. Only response and target are written to a Parcel.
 */
package history;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import addin.pairing.AddInResponse;
import addin.pairing.PublishRequest2;

import app.jammer.ParcelCreator;

import app.util.ParcelUtils;

import config.StdIOSettings;

/**
 * Parcelable state of the current history request.
 */
public final class HistoryState implements Parcelable {

    public AddInResponse response;

    public RequestTarget target;
    public int pendingCount;
    public ArrayList items;
    /** The context whose scan-history database the state belongs to; it is not parcelled. */
    public Context context;

    public final RequestTarget resolveTarget(StdIOSettings barcode, PublishRequest2 request) {
        if (this.pendingCount > 0) {
            return RequestTarget.HISTORY_NEXT_ITEM;
        }
        // Example: a scan at 10000 ms with delayMillis 300 gives a threshold of 10500, so at 10400
        // the result is REALTIME and from 10500 on it is HISTORY_LAST_ITEM.
        long histThreshold = request.data.timestampScan + barcode.delayMillis + 200L;
        if (System.currentTimeMillis() >= histThreshold) {
            return RequestTarget.HISTORY_LAST_ITEM;
        }
        return RequestTarget.REALTIME;
    }

    public static final Parcelable.Creator<HistoryState> CREATOR = new ParcelCreator(12);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder targetStatus = new StringBuilder();
        // target must be set before toString is called, because its name is read unconditionally.
        targetStatus.append(this.target.name());
        if (this.target != RequestTarget.NO_TARGET) {
            targetStatus.append(" | RESPONSE: ").append(this.response);
        }
        return targetStatus.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.response, flags);
        ParcelUtils.writeEnum(dest, this.target);
    }
}
