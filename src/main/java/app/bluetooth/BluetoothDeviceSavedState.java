/*
 * Carries a Bluetooth device address through a Preference's saved instance state. writeToParcel
 * writes the superclass state and then the address. The Parcel constructor reads them back in that
 * same order, so the two must change together. CREATOR lets the framework rebuild the object from
 * a Parcel.
 */
package app.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class BluetoothDeviceSavedState extends Preference.BaseSavedState
{
    // PUBLIC ////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.deviceAddress);
    }

    public String deviceAddress;

    /**
     * Constructor for read object from parcel
     * @param source
     */
    public BluetoothDeviceSavedState(Parcel source) {
        super(source);
        this.deviceAddress = source.readString();
    }

    /**
     * Constructor used when creating the saved state of a preference.
     * @param superState
     */
    public BluetoothDeviceSavedState(Parcelable superState) {
        // deviceAddress stays null here until the caller sets it.
        super(superState);
    }

    /**
     * The framework looks up this field by the name CREATOR, so it must stay public, static and
     * named so.
     */
    public static final Parcelable.Creator<BluetoothDeviceSavedState> CREATOR =
            new Parcelable.Creator<BluetoothDeviceSavedState>()
    {
        @Override
        public BluetoothDeviceSavedState createFromParcel(Parcel in)
        {
            return new BluetoothDeviceSavedState(in);
        }

        @Override
        public BluetoothDeviceSavedState[] newArray(int size)
        {
            return new BluetoothDeviceSavedState[size];
        }
    };
}
