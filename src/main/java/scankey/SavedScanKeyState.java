/*
 * Saves the selected spinner index after the inherited preference state.
 */
package scankey;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import mlkit.camera.ParcelCreator;

/**
 * Saved state of the global scan key preference: the selected spinner index.
 */
public final class SavedScanKeyState extends Preference.BaseSavedState {

    public static final Parcelable.Creator<SavedScanKeyState> CREATOR = new ParcelCreator(8);

    public int selectedIndex;

    public SavedScanKeyState(Parcel source) {
        super(source);
    }

    public SavedScanKeyState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // It is written after the super state, so any reader must take the base state first and
        // this int second.
        dest.writeInt(this.selectedIndex);
    }
}
