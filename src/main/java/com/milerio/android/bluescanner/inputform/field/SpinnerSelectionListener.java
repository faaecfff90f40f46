/*
 * Writes a spinner choice into the InputField under a fixed key. The selected item is read as a
 * ContentsEntry, and its value is stored as a string or an integer according to the key's data
 * type.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.view.View;
import android.widget.AdapterView;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;

import app.contents.ContentsEntry;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final FieldKey key;
    public final InputField manager;
    public final InputFormEditorActivity activity;

    public SpinnerSelectionListener(final FieldKey key, final InputField manager, final InputFormEditorActivity activity) {
        super();
        this.key = key;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> p0, final View p1, final int p2, final long p3) {
        // Numbers come from EnumSwitchMaps: 1 String, 2 Integer. Keys of other data types ignore
        // the selection.
        switch (EnumSwitchMaps.map$com$milerio$android$bluescanner$inputform$field$ValueType[this.key.getDataType().ordinal()]) {
            case 1: {
                // Reads the adapter's selected item rather than the position argument. Its value
                // must be a String here and an Integer in the next case.
                final String s = (String)((ContentsEntry)p0.getSelectedItem()).value;
                this.manager.setString(this.activity, this.key, s);
                break;
            }
            case 2: {
                this.manager.setInteger(this.key, (Integer)((ContentsEntry)p0.getSelectedItem()).value);
                break;
            }
        }
    }

    /**
     * A cleared selection leaves the stored value unchanged.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
