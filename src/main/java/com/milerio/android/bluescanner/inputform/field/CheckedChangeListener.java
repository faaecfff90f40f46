/*
 * Relays a checkbox toggle into the form model and the field's views: the new state is stored
 * under its key in the InputField, then the same boolean is handed to the holder's two update
 * calls for the target factory.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.widget.CompoundButton;

import app.inputform.forms.PropertyViewFactory;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PropertyFieldHolder view;
    public final InputField manager;
    public final FieldKey key;
    public final PropertyViewFactory target;

    public CheckedChangeListener(final PropertyFieldHolder view, final InputField manager, final FieldKey key, final PropertyViewFactory target) {
        super();
        this.view = view;
        this.manager = manager;
        this.key = key;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        this.manager.setBoolean(this.key, b);
        this.view.clearBooleanChildren(this.target, b);
        this.view.propagateEnabled(this.target, b);
    }
}
