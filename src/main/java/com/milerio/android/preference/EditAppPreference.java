package com.milerio.android.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference that names an app by its package; the text field for a custom package name is
 * shown only while the "custom" entry of the app list is selected.
 */
public class EditAppPreference extends EditTextPreference {

    /** The custom package name field. */
    public View customPackageView;

    public EditAppPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        this.customPackageView = getEditText();
    }
}
