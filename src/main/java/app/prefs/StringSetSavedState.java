package app.prefs;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import app.common.CreatorFactory;

import java.util.HashSet;

/**
 * Saved state holding a set of strings
 */
public final class StringSetSavedState extends Preference.BaseSavedState
{
	/**
	 * Static creator-field for serializable
	 */
	public static final Creator<StringSetSavedState> CREATOR = new CreatorFactory(26);

	/**
	 * Values of preference
	 */
	public HashSet values;

	/*
	 * (non-Javadoc)
	 * @see android.preference.Preference.BaseSavedState#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public final void writeToParcel(final Parcel parcel, final int flags)
	{
		super.writeToParcel(parcel, flags);
		// The count is written before the strings so a reader knows how many follow; values must
		// be non-null and hold only Strings.
		parcel.writeInt(values.size());
		for (final Object value : this.values)
			parcel.writeString((String) value);
	}

	/**
	 * @param input
	 */
	public StringSetSavedState(final Parcel input)
	{
		// Only the superclass state is read here; values stays null.
		super(input);
	}

	/**
	 * @param superState
	 */
	public StringSetSavedState(final Parcelable superState)
	{
		super(superState);
	}
}
