package app.prefs;

import android.content.DialogInterface;

import com.milerio.android.preference.MultiSelectListPreference;

import java.util.HashSet;

/**
 * event listener to response to multi choice clicks in multi select list
 * preferences
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	/**
	 * preference
	 */
	public final MultiSelectListPreference preference;

	/**
	 * @param preference
	 */
	public MultiChoiceListener(final MultiSelectListPreference preference)
	{
		// Each click adds or removes entryValues[which] in newValues; preferenceChanged is OR-ed
		// with the result, so it stays true once any click really changed the set.
		this.preference = preference;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnMultiChoiceClickListener#onClick(android.content.DialogInterface,
	 * int, boolean)
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked)
	{
		// get local reference to shorter access
		final HashSet values = this.preference.newValues;

		// test if checking or un-checking
		if (isChecked)
			// add value
			this.preference.preferenceChanged |= values.add(this.preference.entryValues[which].toString());
		else
			// remove value
			this.preference.preferenceChanged |= values.remove(this.preference.entryValues[which].toString());
	}
}
