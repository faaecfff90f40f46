package app.prefs;

import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;

import com.milerio.android.preference.ClickableCheckBoxPreference;

/**
 * event listener to response user interface events from clickable checkbox
 * preferences
 */
public final class CheckBoxClickListener implements View.OnClickListener
{
	/**
	 * preference
	 */
	public final ClickableCheckBoxPreference preference;

	/**
	 * @param preference
	 * @param kind
	 */
	public CheckBoxClickListener(final ClickableCheckBoxPreference preference, final int kind)
	{
		this.kind = kind;
		this.preference = preference;
	}

	/**
	 * kind of click to handle: 0 = checkbox, otherwise preference click
	 */
	public final int kind;

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view)
	{
		// Kind 0 handles a click on the checkbox itself; any other kind forwards a click on the
		// preference row.
		switch (this.kind)
		{
			case 0:
				final boolean checked = ((CheckBox) view).isChecked();
				// The new state is stored only when the change listener accepts it; otherwise the
				// preference keeps its previous value.
				if (ClickableCheckBoxPreference.notifyChangeListener(this.preference, Boolean.valueOf(checked)))
					this.preference.setChecked(checked);
				return;

			default:
				// Nothing happens when no click listener is set.
				final Preference.OnPreferenceClickListener cb = this.preference.clickListener;
				if (cb != null)
					cb.onPreferenceClick(this.preference);
				return;
		}
	}
}
