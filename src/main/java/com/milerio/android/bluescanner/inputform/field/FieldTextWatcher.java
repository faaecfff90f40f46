/*
 * Writes text typed into an input widget back into the editor model for one property, converting
 * it by the property's data type. Only afterTextChanged acts. For String and DoubleString
 * properties it stores the text, or null when a required numeric check fails. For Integer and
 * Double properties it parses and stores the number, and rewrites the widget if the model then
 * holds a different value. A DoubleString property gets two watchers, one per half, told apart by
 * isSecondValue.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.text.Editable;
import android.text.TextWatcher;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;

public final class FieldTextWatcher implements TextWatcher {

    public final FieldKey property;
    public final InputField model;
    public final InputFormEditorActivity activity;
    /**
     * False edits value1 of a DoubleString pair and true edits value2; other data types ignore it.
     */
    public final boolean isSecondValue;

    public FieldTextWatcher(final InputFormEditorActivity act, final InputField m, final FieldKey prop, final boolean isSecond) {
        
        super();
        
        activity = act;
        model = m;
        property = prop;
        isSecondValue = isSecond;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        
        String newText = null;
        Integer parsed = null;
        Double dblParsed = null;

        switch (property.getDataType()) {

        case String:
        case DoubleString:

            if (property == FieldKey.STR_NAME) {
                // Names are trimmed and each run of whitespace becomes one space, so "  a   b " is
                // stored as "a b".
                newText = s.toString().trim().replaceAll("\\s+", " ");
            } else {

                newText = s.toString();

                // The property's edit description, if it has one, decides whether the text must
                // also parse as a number; a failed parse stores null instead of the text.
                FieldValue v = model.getType().getPropertyEdit(property);
                InputCase type = v != null ? v.inputCase : null;
                if (type != null) {
                    switch(type) {
                    case Integer:
                        try {
                            Integer.parseInt(s.toString().trim());
                        } catch (NumberFormatException e) {
                            newText = null;
                        }
                    case Decimal:
                        try {
                            Double.parseDouble(s.toString().trim());
                        } catch (NumberFormatException e) {
                            newText = null;
                        }
                        break;
                    default:
                        break;
                    }
                }

            }
            // A DoubleString property stores two values; update the half this watcher edits
            if (property.getDataType() == ValueType.DoubleString) {
                // The other half is read back from the model, so only this watcher's half changes.
                model.setRegex(activity, property, new ValuePair(isSecondValue ? model.getRegex(activity, property).value1 : newText,
                                                                 isSecondValue ? newText : model.getRegex(activity, property).value2));
            } else {
                model.setString(activity, property, newText);
            }
            break;

        case Integer:

            // Empty or non-numeric text leaves parsed null, and that null is stored as is.
            try {
                parsed = Integer.parseInt(s.toString().trim());
            } catch (NumberFormatException e) {
                // NOP
            }

            model.setInteger(property, parsed);
            Integer stored = model.getInteger(property);
            // If the model holds something other than what was typed, the widget text is replaced
            // with the stored value; replacing the Editable calls this watcher again with that
            // text.
            if (parsed != null && !parsed.equals(stored)) {
                s.replace(0, s.length(), String.valueOf(stored));
            }
            break;

        case Double:
            try {
                dblParsed = Double.parseDouble(s.toString().trim());
            } catch (NumberFormatException e) {
                // NOP
            }

            model.setDouble(property, dblParsed);
            Double storedDbl = model.getDouble(property);
            // Same correction as in the integer case, compared with Double.equals.
            if (dblParsed != null && !dblParsed.equals(storedDbl)) {
                s.replace(0, s.length(), String.valueOf(storedDbl));
            }
            break;

        default:
            // Other data types are not edited as text
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
                                  final int count, final int after) {
        // Do not act on this event
    }

    /** {@inheritDoc} */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Do not act on this event
    }

}
