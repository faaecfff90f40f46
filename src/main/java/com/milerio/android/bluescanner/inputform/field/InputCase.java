/*
 * Input styles a field can ask for; FieldValue picks Integer or Decimal.
 */
package com.milerio.android.bluescanner.inputform.field;

public enum InputCase {
    None,
    CapChars,
    Decimal,
    Integer;

    private InputCase() {
    }
}
