package com.milerio.android.bluescanner.inputform.field;

/**
 * Choices of a property shown in a spinner: the arrays of the labels and the values, and the
 * string resource that labels a stored value that is not among them (0: the plain value).
 */
public final class FieldCallback {
    public final int labelsResId;
    public final int valuesResId;
    public final int mode;

    public FieldCallback(int labelsResId, int valuesResId, int mode) {
        this.labelsResId = labelsResId;
        this.valuesResId = valuesResId;
        this.mode = mode;
    }
}
