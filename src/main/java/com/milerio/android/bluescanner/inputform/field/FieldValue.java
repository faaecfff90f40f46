/*
 * Holds one form property's value with optional bounds, input case, template and other options.
 * Typed constructors check the key's ValueType and store through setValue, which resets the
 * options, so bounds and input case are set afterwards. getDisplayValue renders the stored value,
 * resolving string resource ids through a Context. The clamp methods bound numeric input to the
 * stored limits.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.content.Context;

import templates.KeyCodeLabel;

public final class FieldValue extends FormField {
    public int count;
    public FieldCallback callback;
    public InputCase inputCase;
    public Integer minValue;
    public Integer maxValue;
    public int index;
    public Object value;
    public Integer displayValue;
    public KeyCodeLabel template;
    public int flags;

    @Override
    public final FormField findField(final FieldKey key) {
        // A lookup for any key other than its own returns null.
        if (this.property == key) {
            return this;
        }
        return null;
    }

    public final Object getDisplayValue(final Context context) {
        Object value = null;
        // Case numbers come from DataTypeSwitchMap: 1 String, 2 Integer, 3 Double, 4 Boolean, 5
        // DoubleString. An unmapped type throws.
        switch (DataTypeSwitchMap.map$com$milerio$android$bluescanner$inputform$field$ValueType[this.property.getDataType().ordinal()]) {
            case 1:
                // An Integer here is a string resource id resolved with the context; a String is
                // the text itself.
                value = ((this.value instanceof Integer) ? context.getString((int)this.value) : (String)this.value);
                break;
            case 2:
            case 3:
            case 4:
                value = this.value;
                break;
            case 5:
                value = new ValuePair(((this.value instanceof Integer) ? context.getString((int)this.value) : (String)this.value), ((this.displayValue instanceof Integer) ? context.getString((int)this.displayValue) : (String)(Object)this.displayValue));
                break;
            default:
                throw new RuntimeException("Unknown data type!");
        }
        // Names are shown upper-cased, e.g. "scan" becomes "SCAN".
        if (this.property == FieldKey.STR_NAME && value != null) {
            value = ((String)value).toUpperCase();
        }
        return value;
    }

    public final void setValue(final ValueType valueType, final int index, final Object value) {
        // Every call wipes bounds, input case, callback and template and sets count to 1, so any
        // option must be set after it.
        if (valueType != this.property.getDataType()) {
            throw new IllegalArgumentException("Wrong data type!");
        }
        this.index = index;
        this.value = value;
        this.minValue = null;
        this.maxValue = null;
        this.count = 1;
        this.inputCase = null;
        this.callback = null;
        this.template = null;
    }

    /**
     * A null argument returns the stored value; otherwise a value at or past a bound becomes that
     * bound. With min 1 and max 10, 0 gives 1.0, 15 gives 10.0 and 5 stays 5.0.
     */
    public final Double clampDouble(Double n) {
        if (n == null) {
            n = (Double)this.value;
        }
        else if (this.minValue != null && n <= this.minValue) {
            n = this.minValue.doubleValue();
        }
        else if (this.maxValue != null && n >= this.maxValue) {
            n = this.maxValue.doubleValue();
        }
        return n;
    }

    /**
     * Same rule as clampDouble, applied to integers.
     */
    public final Integer clampInteger(Integer n) {
        if (n == null) {
            n = (Integer)this.value;
        }
        else if (this.minValue != null && n <= this.minValue) {
            n = this.minValue;
        }
        else if (this.maxValue != null && n >= this.maxValue) {
            n = this.maxValue;
        }
        return n;
    }

    public FieldValue(final FieldKey fieldKey, final int n, final String s) {
        super(fieldKey);
        if (fieldKey.getDataType() == ValueType.String) {
            this.setValue(fieldKey.getDataType(), n, s);
            return;
        }
        throw new IllegalArgumentException((fieldKey.name() + ": mismatching data type"));
    }

    public FieldValue(final FieldKey fieldKey, final int n, final int n2) {
        super(fieldKey);
        if (fieldKey.getDataType() == ValueType.String) {
            // The int is boxed to an Integer, which getDisplayValue reads as a string resource id.
            this.setValue(fieldKey.getDataType(), n, n2);
            return;
        }
        throw new IllegalArgumentException((fieldKey.name() + ": mismatching data type"));
    }

    public FieldValue(final FieldKey fieldKey, final int n, final Boolean b) {
        super(fieldKey);
        if (fieldKey.getDataType() == ValueType.Boolean) {
            this.setValue(fieldKey.getDataType(), n, b);
            return;
        }
        throw new IllegalArgumentException((fieldKey.name() + ": mismatching data type"));
    }

    public FieldValue(final FieldKey fieldKey, final int n, final Integer num, final Integer minValue, final Integer maxValue) {
        super(fieldKey);
        if (fieldKey.getDataType() == ValueType.Integer) {
            this.setValue(fieldKey.getDataType(), n, num);
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.inputCase = InputCase.Integer;
            return;
        }
        throw new IllegalArgumentException((fieldKey.name() + ": mismatching data type"));
    }

    public FieldValue(final FieldKey fieldKey, final int n) {
        super(fieldKey);
        if (fieldKey.getDataType() == ValueType.Double) {
            this.setValue(fieldKey.getDataType(), n, null);
            this.inputCase = InputCase.Decimal;
            return;
        }
        throw new IllegalArgumentException((fieldKey.name() + ": mismatching data type"));
    }

    /**
     * Skips setValue, so index and count stay 0 and value stays null until setValue runs.
     */
    public FieldValue(final FieldKey fieldKey) {
        super(fieldKey);
    }
}
