package app.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.util.Locale;

import androidx.collection.LongSparseArray;
import mlkit.camera.ParcelCreator;

/**
 * This is a simple data transfer object to hold the saved multi choice mode of an history
 * activity.
 */
public final class CheckedItemsState implements Parcelable {
    /** The Parcel Creator */
    public static final Creator<CheckedItemsState> CREATOR = new ParcelCreator(3);

    /** Number of checked items */
    public int checkedItemCount;
    /** Similar to checkStates, but here with id keys */
    public LongSparseArray checkedIds;
    /** Array of boolean per position */
    public SparseBooleanArray checkStates;

    /** Default class constructor */
    public CheckedItemsState() {
        super();
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as count, positions, then id pairs; CREATOR must read them in this order.
        dest.writeInt(this.checkedItemCount);
        dest.writeSparseBooleanArray(this.checkStates);
        // A null checkedIds is written as size -1, so a reader can tell null from an empty array
        // of size 0. The loop then writes nothing.
        final int size = this.checkedIds != null ? this.checkedIds.size() : -1;
        dest.writeInt(size);
        for (int index = 0; index < size; index++) {
            dest.writeLong(this.checkedIds.keyAt(index));
            // Values must be Integer, or this cast throws ClassCastException.
            dest.writeInt((Integer) this.checkedIds.valueAt(index));
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.getDefault(), "checkedItemCount = %d\n", this.checkedItemCount));
        builder.append(String.format(Locale.getDefault(), "checkStates = %s\n", this.checkStates));
        builder.append(String.format(Locale.getDefault(), "checkedIdStates = %s\n", this.checkedIds));
        return builder.toString();
    }
}
