package com.milerio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A concrete implementation of the abstract {@link DialogPreference}.
 */
public class SimpleDialogPreference extends DialogPreference {

	public interface OnButtonClickListener {
	}

	/**
	 * Constructor with given context, attributes and default style attributes.
	 * 
	 * @param context
	 *            the context.
	 * @param attrs
	 *            the XML attributes.
	 * @param defStyle
	 *            the default style attributes.
	 */
	public SimpleDialogPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor with given context and attributes.
	 * 
	 * @param context
	 *            the context.
	 * @param attrs
	 *            the XML attributes.
	 */
	public SimpleDialogPreference(final Context context, final AttributeSet attrs) {
		// Preference XML inflation uses this two-argument form.
		super(context, attrs);
	}

	public void setOnButtonClickListener(final OnButtonClickListener listener) {
	}

	/**
	 * Final, so subclasses cannot change the button handling; the click only goes to
	 * DialogPreference, which records the pressed button and dismisses the dialog.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		super.onClick(dialog, which);
	}
}
