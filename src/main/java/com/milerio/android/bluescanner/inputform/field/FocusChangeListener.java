/*
 * Keeps a pair of min/max double fields consistent when one of them loses focus. The listener
 * holds the field it watches first and its partner second. It calls clampRange with the min edit
 * text, the max edit text and a flag that is true when the max side lost focus.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.view.View;
import android.widget.EditText;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final PropertyFieldHolder first;
    public final PropertyFieldHolder second;

    public FocusChangeListener(final PropertyFieldHolder first, final PropertyFieldHolder second) {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        // Gaining focus does nothing, and any pair other than these two bounds is ignored.
        if (!b) {
            final PropertyFieldHolder first = this.first;
            if (first.descriptor.property == FieldKey.DBL_MIN_VALUE && this.second.descriptor.property == FieldKey.DBL_MAX_VALUE) {
                PropertyFieldHolder.clampRange(first, (EditText)first.value, (EditText)this.second.value, false);
            }
            else {
                final PropertyFieldHolder first2 = this.first;
                if (first2.descriptor.property == FieldKey.DBL_MAX_VALUE && this.second.descriptor.property == FieldKey.DBL_MIN_VALUE) {
                    PropertyFieldHolder.clampRange(first2, (EditText)this.second.value, (EditText)first2.value, true);
                }
            }
        }
    }
}
