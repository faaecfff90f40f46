/*
 * Data kind of each FieldKey, choosing typed accessors and parcel encoding.
 */
package com.milerio.android.bluescanner.inputform.field;

public enum ValueType {
    String, Integer, Double, Boolean, DoubleString
}
