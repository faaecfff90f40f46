/*
 * Pairs a ReaderState with a success flag so the two can be compared and passed through a Parcel
 * together. equals treats two instances as equal when both fields match. writeToParcel stores the
 * flag first and the state after it.
 */
package nfc.reader;

import android.os.Parcel;
import android.os.Parcelable;

import app.nfc.settings.ParcelCreator;
import app.util.ParcelUtils;

/**
 * Parcelable reader state together with a success flag.
 */
public final class TagState implements Parcelable
{
    public ReaderState  state;
    public boolean      success;


/********************************************************************************************
 * Overrides
 ********************************************************************************************/


    @Override
    public final boolean equals(final Object p_object)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (p_object instanceof TagState)
        {
            final TagState p_state = (TagState)p_object;

            // States are enum constants, so comparing them by identity is exact.
            return (success == p_state.success) &&
                   (state == p_state.state);
        }

        return false;
    }


/********************************************************************************************
 * Parcelable implementation
 ********************************************************************************************/


    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents()
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(final Parcel p_dest, final int p_flags)
    {
        // success goes first, then the state; the creator has to read them back in this order.
        p_dest.writeByte( (byte)(success ? 1 : 0) );

        ParcelUtils.writeEnum( p_dest, state );
    }


    /** Creator for <tt>Parcelable</tt> behavior. */
    public static final Creator<TagState> CREATOR = new ParcelCreator( 17 );

}
