/*
 * Counts history rows by send state, filled by HistoryDatabase.queryHistorySummary. sent includes
 * confirmed rows and sentOk includes confirmedOk. writeToParcel writes the five counts, then
 * oldestState, and the CREATOR must read them in that order.
 */
package app.db.job;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.CreatorFactory;
import app.util.ParcelUtils;

public final class HistorySummary implements Parcelable {
    public static final Parcelable.Creator<HistorySummary> CREATOR = new CreatorFactory(7);
    public int total;
    public int sent;
    public int confirmed;
    public int sentOk;
    public int confirmedOk;
    public SendState oldestState;

    public HistorySummary() {
        total = 0;
        sent = 0;
        confirmed = 0;
        sentOk = 0;
        confirmedOk = 0;
        oldestState = SendState.UNSENT;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.total);
        parcel.writeInt(this.sent);
        parcel.writeInt(this.confirmed);
        parcel.writeInt(this.sentOk);
        parcel.writeInt(this.confirmedOk);
        ParcelUtils.writeEnum(parcel, this.oldestState);
    }

    /**
     * Leaves every field at its Java default, so oldestState is null here, unlike the no-argument
     * constructor.
     */
    public HistorySummary(int i) {
    }
}
