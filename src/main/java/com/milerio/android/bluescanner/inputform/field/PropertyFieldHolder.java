/*
 * Binds one property of the editor model to a row of views: a label, an optional second label, one
 * or two value widgets and an optional picker button, all looked up by id in the root view given
 * to the constructor. showEditor attaches listeners chosen by the value widget's class (EditText,
 * Spinner or Switch), reset detaches them, and updateView copies the model's labels and current
 * value into the views. showEditor adds text watchers rather than replacing them, so reset has to
 * run before showEditor binds the same views again, or two watchers would both write each edit.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.office.R;

import app.contents.ContentsAdapter;
import app.inputform.forms.PropertyViewFactory;

import java.util.ArrayList;

public final class PropertyFieldHolder extends AbstractInputField {

    // All views that can occur
    public final TextView label;
    /**
     * Null when the layout has no second label; setActive and updateView check for that before
     * use.
     */
    public final TextView secondLabel;
    /**
     * The class of this view (EditText, Spinner or Switch) decides how showEditor, reset and
     * updateView handle the property.
     */
    public final View value;
    /**
     * Second input, holding the value2 half of a DoubleString property.
     */
    public final View secondValue;
    /**
     * Optional button; when present, showEditor gives it a click listener.
     */
    public final Button picker;
    
    public PropertyFieldHolder(final View root, final FormField formDesc) {

        super(formDesc);

        label = (TextView) root.findViewById(R.id.inputform_field_property__label);
        secondLabel = (TextView) root.findViewById(R.id.inputform_field_property__label2);
        value = root.findViewById(R.id.inputform_field_property__value);
        secondValue = root.findViewById(R.id.inputform_field_property__value2);
        picker = (Button) root.findViewById(R.id.inputform_field_property__picker);
    }

    /**
     * Clears one of the two widgets if the value of minWidget is greater than
     * the value of maxWidget.
     * 
     * @param minWidget
     *            the minimum widget
     * @param maxWidget
     *            the maximum widget
     * @param isMinFix
     *            true to clear minWidget, false to clear maxWidget
     */
    public static void clampRange(PropertyFieldHolder ph, final EditText minWidget, final EditText maxWidget, boolean isMinFix) {
        // Both texts are parsed as doubles. With min "5" and max "3", the side chosen by isMinFix
        // is cleared. Equal values leave both widgets unchanged, and so does empty or non-numeric
        // text, because the parse throws.
        try {
            if (Double.parseDouble(minWidget.getText().toString()) > Double.parseDouble(maxWidget.getText().toString())) {
                if (isMinFix) {
                    minWidget.setText(null);
                } else {
                    maxWidget.setText(null);
                }
            }
        } catch (NumberFormatException e) {
            // Nothing to compare
        }
    }

    /**
     * Sets the filters, key listener and input flags of an EditText from the property's input
     * case. A null description falls back to plain text, which is how reset undoes number input.
     */
    public static void configureKeyListener(EditText etValue, FieldValue v) {
        // Acquire type
        InputCase type = v != null ? v.inputCase : null;
        type = type == null ? InputCase.None : type;

        // Make input field readable
        switch(type) {
            case None:
            default:
                // The empty filter array removes any NumberInputFilter installed by an earlier
                // binding.
                etValue.setFilters(new InputFilter[0]);
                etValue.setKeyListener(TextKeyListener.getInstance());
                etValue.setInputType(etValue.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case Integer:
                // Integer input: the key listener allows a sign but no decimal point, and the
                // filter rejects any edit whose result would not parse as an int.
                etValue.setFilters(new InputFilter[] { new NumberInputFilter(v.minValue, v.maxValue, 1) });
                etValue.setKeyListener(DigitsKeyListener.getInstance(true, false));
                break;
            case Decimal:
                // Decimal input allows both a sign and a decimal point.
                etValue.setFilters(new InputFilter[] { new NumberInputFilter(v.minValue, v.maxValue, 0) });
                etValue.setKeyListener(DigitsKeyListener.getInstance(true, true));
                break;
            case CapChars:
                etValue.setFilters(new InputFilter[0]);
                // Typed characters are capitalized, with auto-text off and no suggestions.
                etValue.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.CHARACTERS));
                etValue.setInputType(etValue.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
        }
    }

    @Override
    public void showEditor(final InputFormEditorActivity act, PropertyViewFactory p) {

        FieldValue v = null;
        FieldKey property = descriptor.property;
        InputField model = p.editor;
        
        // What type of view are we dealing with?
        if (value instanceof EditText) {

            // The watcher is stored in the view's tag so reset can later find and remove exactly
            // this instance.
            FieldTextWatcher watcher = new FieldTextWatcher(act, model, property, false);
            value.setTag(watcher);
            ((EditText) value).addTextChangedListener(watcher);

            // Make input field readable
            v = model.getType().getPropertyEdit(property);
            configureKeyListener((EditText)value, v);
            
            // DoubleString properties have 2 input fields
            if (property.getDataType() == ValueType.DoubleString) {
                
                // Only an EditText in the second slot gets the value2 watcher.
                if (secondValue instanceof EditText) {
                    
                    watcher = new FieldTextWatcher(act, model, property, true);
                    secondValue.setTag(watcher);
                    ((EditText) secondValue).addTextChangedListener(watcher);

                    // Make input field readable
                    v = model.getType().getPropertyEdit(property);
                    configureKeyListener((EditText)secondValue, v);

                }
            }
            
            // Assign the min-max fix event listener to assure the order of the input
            switch (descriptor.property) {
                case DBL_MIN_VALUE:
                    // Looks up the sibling max field in the same parent group; the focus listener
                    // is set only when that sibling exists, and it receives both holders.
                    PropertyFieldHolder max = parent.findView(FieldKey.DBL_MAX_VALUE);
                    if (max != null) {
                        FocusChangeListener listener = new FocusChangeListener(this, max);
                        value.setOnFocusChangeListener(listener);
                    }
                    break;
                case DBL_MAX_VALUE:
                    // Same as the min case, with the roles swapped.
                    PropertyFieldHolder min = parent.findView(FieldKey.DBL_MIN_VALUE);
                    if (min != null) {
                        FocusChangeListener listener = new FocusChangeListener(this, min);
                        value.setOnFocusChangeListener(listener);
                    }
                    break;
            }
            
        } else if (value instanceof Spinner) {
            
            ((Spinner) value).setOnItemSelectedListener(new SpinnerSelectionListener(property, model, act));

        } else if (value instanceof Switch) {
            
            ((Switch) value).setOnCheckedChangeListener(new CheckedChangeListener(this, model, property, p));
        }

        // The picker gets its click listener whatever type the value widget is.
        if (picker != null)
            picker.setOnClickListener(new FieldClickListener(this, act, model, property));
    }

    @Override
    public void reset() {
        // Detach previously added listeners    
        if (value instanceof EditText) {
            
            // A null tag means showEditor never bound this field, so neither the watcher nor the
            // key listener is touched.
            TextWatcher watcher = (TextWatcher) value.getTag();
            if (watcher != null) {
                ((EditText) value).removeTextChangedListener(watcher);
                value.setTag(null);
                
                // reset the key listener
                configureKeyListener((EditText)value, null);
            }
            
            // DoubleString properties have 2 input fields
            if (descriptor.property.getDataType() == ValueType.DoubleString) {
                
                if (secondValue instanceof EditText) {                
                    watcher = (TextWatcher) secondValue.getTag();
                    if (watcher != null) {
                        ((EditText) secondValue).removeTextChangedListener(watcher);
                        secondValue.setTag(null);
                        
                        // reset the key listener
                        configureKeyListener((EditText)secondValue, null);
                    }
                }
            }
            
            switch (descriptor.property) {
                case DBL_MIN_VALUE:
                case DBL_MAX_VALUE:
                    // showEditor sets this listener only when the sibling field was found; setting
                    // null when none was set has no effect.
                    value.setOnFocusChangeListener(null);
                    break;
            }
            
        } else if (value instanceof Spinner) {
            
            ((Spinner) value).setOnItemSelectedListener(null);
            
        } else if (value instanceof Switch) {
            
            ((Switch) value).setOnCheckedChangeListener(null);
        }

        if (picker != null)
            picker.setOnClickListener(null);

    }

    /**
     * Every view that is present is enabled or disabled; none is hidden.
     */
    @Override
    public void setActive(boolean active) {

        if (label != null)
            label.setEnabled(active);
        if (secondLabel != null)
        	secondLabel.setEnabled(active);
        if (value != null)
            value.setEnabled(active);
        if (secondValue != null)
        	secondValue.setEnabled(active);
        if (picker != null)
            picker.setEnabled(active);
    }

    @Override
    public void updateView(final InputFormEditorActivity act, final PropertyViewFactory p) {
        
        FieldKey property = descriptor.property;
        InputField model = p.editor;
        
        // Update the labels first
        FieldValue v = model.getType().getPropertyEdit(property);
        // Every displayed property needs an edit description; a missing one throws
        // IllegalArgumentException.
        if (v != null) {
            label.setText(v.index);
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
        
        if (secondLabel != null) {
            // The second label takes its text from the flags field of the same description.
            v = model.getType().getPropertyEdit(property);
            if (v != null) {
                secondLabel.setText(v.flags);
            } else {
                throw new IllegalArgumentException("Unassigned property");
            }
        }
        
        // A null model value is shown as empty text.
        if (value instanceof EditText) {
            switch (property.getDataType()) {
            case String:
                String stringValue = model.getString(act, property);
                ((EditText) value).setText(stringValue != null ? stringValue : "");
                break;
            case Integer:
                Integer integerValue = model.getInteger(property);
                ((EditText) value).setText(integerValue != null ? String.valueOf(integerValue) : "");
                break;
            case Double:
                Double doubleValue = model.getDouble(property);
                ((EditText) value).setText(doubleValue != null ? String.valueOf(doubleValue) : "");
                break;
            // Only value1 goes here; value2 is written to secondValue at the end of the method.
            case DoubleString:
                ((EditText) value).setText(model.getRegex(act, property).value1);
                break;
            default:
                // NOP
                break;
            }
        } else if (value instanceof Spinner) {

            // The descriptor is cast to FieldValue to reach its callback, which holds the label
            // and value array resource ids and the entry mode.
            FieldValue v2 = (FieldValue) descriptor;
            FieldCallback callback = v2.callback;

            switch (property.getDataType()) {             
            case String:
                
                String valS = model.getString(act, property);
                valS = (valS != null ? valS : "");
                
                // Build entries for data adapter
                String[] srcV2 = act.getResources().getStringArray(callback.labelsResId);
                String[] srcV1 = act.getResources().getStringArray(callback.valuesResId);
                
                Spinner spinner = (Spinner)value;
                // Labels and values are read as parallel arrays, and the current value is passed
                // to buildEntries along with them.
                ArrayList entries = ContentsAdapter.buildEntries(act, srcV2, srcV1, valS, callback.mode);
                ArrayAdapter adapter = new ContentsAdapter(act, android.R.layout.simple_spinner_item, entries);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                
                // Identify item by key to set the initial selection (if available)
                int index = 0;
                // A linear search finds the stored value among the keys. With values {a, b, c} and
                // "b", index 1 is selected; with no match, index ends equal to the array length.
                while (index < srcV1.length && !srcV1[index].equals(valS))
                    ++index;
                // False selects the item without animation.
                spinner.setSelection(index, false);
                break;
            case Integer:
                Integer valI = model.getInteger(property);
                
                // Build entries for data adapter
                String[] srcS = act.getResources().getStringArray(callback.labelsResId);
                // The int values are boxed so equals can compare them with the model's Integer; a
                // null model value matches no entry.
                int[] srcInts = act.getResources().getIntArray(callback.valuesResId);
                Integer[] srcI = new Integer[srcInts.length];
                for (int i = 0; i < srcInts.length; ++i) {
                    srcI[i] = srcInts[i];
                }
                
                spinner = (Spinner)value;
                entries = ContentsAdapter.buildEntries(act, srcS, srcI, valI, callback.mode);
                adapter = new ContentsAdapter(act, android.R.layout.simple_spinner_item, entries);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                
                // Identify item by key to set the initial selection (if available)
                index = 0;
                while (index < srcI.length && !srcI[index].equals(valI))
                    ++index;
                spinner.setSelection(index, false);                
                break;
            default:
                // NOP
                break;
            }
        } else if (value instanceof Switch) {

            boolean b = false;
            switch (property.getDataType()) {
            case Boolean:
                // The switch state is passed to the same child helpers that ExpandableImageField
                // uses, so dependent fields follow it.
                b = model.getBoolean(property);
                ((Switch) value).setChecked(b);

                clearBooleanChildren(p, b);
                propagateEnabled(p, b);
                break;
            default:
                // NOP
                break;
            }
        }
        
        // secondValue is filled whatever type value is, but only for DoubleString properties.
        if (secondValue instanceof EditText) {
            switch (property.getDataType()) {
            case DoubleString:
                ((EditText) secondValue).setText(model.getRegex(act, property).value2);
                break;
            default:
                // NOP
                break;
            }
        }
    }
}
