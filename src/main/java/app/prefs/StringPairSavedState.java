package app.prefs;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import app.common.CreatorFactory;

/**
 * Saved state holding a pair of strings
 */
public final class StringPairSavedState extends Preference.BaseSavedState
{
	/**
	 * Static creator-field for serializable
	 */
	public static final Creator<StringPairSavedState> CREATOR = new CreatorFactory(25);

	/**
	 * Second value of string-pair
	 */
	public String secondValue;

	/**
	 * First value of string-pair
	 */
	public String firstValue;

	/*
	 * (non-Javadoc)
	 * @see android.preference.Preference.BaseSavedState#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public final void writeToParcel(final Parcel parcel, final int flags)
	{
		// Order is superclass state, then firstValue, then secondValue; a reader must consume them
		// in the same order.
		super.writeToParcel(parcel, flags);
		parcel.writeString(this.firstValue);
		parcel.writeString(this.secondValue);
	}

	/**
	 * @param input
	 */
	public StringPairSavedState(final Parcel input)
	{
		// Only the superclass state is read here; both strings stay null.
		super(input);
	}

	/**
	 * @param superState
	 */
	public StringPairSavedState(final Parcelable superState)
	{
		super(superState);
	}
}
