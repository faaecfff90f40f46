/*
 * Drives an icon-only field whose image and child state follow the editor model's edited flag. It
 * builds no editor of its own. updateView picks the icon and passes the flag to the child helpers,
 * reset detaches the icon's click listener, and setActive only changes whether the icon is
 * enabled.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.widget.ImageView;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.office.R;

import app.inputform.forms.PropertyViewFactory;

public final class ExpandableImageField extends AbstractInputField {

    public ImageView icon;

    public ExpandableImageField(FormField extFormDesc) {
        super(extFormDesc);
    }

    @Override
    public void showEditor(InputFormEditorActivity act, PropertyViewFactory p) {
        // Nothing to do in this case        
    }

    @Override
    public void reset() {
        
        // We do not need to reset anything here
        // just detach the listener from the icon
        if (icon != null)
            icon.setOnClickListener(null);
    }

    @Override
    public void setActive(boolean active) {
        if (icon != null)
            icon.setEnabled(active);
    }

    @Override
    public void updateView(InputFormEditorActivity act, PropertyViewFactory p) {
        
        // The same flag chooses the icon and is passed to both child helpers, so the icon and the
        // children always follow one value.
        boolean b = p.editor.edited;
        
        if (icon != null) {
            if (b)
                icon.setImageResource(R.drawable.ic_expand_less_white_24dp);
            else
                icon.setImageResource(R.drawable.ic_expand_more_white_24dp);
        }
        
        clearBooleanChildren(p, b);
        propagateEnabled(p, b);
    }

}
