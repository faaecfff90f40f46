/*
 * Gives each ValueType a fixed case number, indexed by ordinal, that FieldValue and
 * FieldClickListener switch on: String 1, Integer 2, Double 3, Boolean 4, DoubleString 5.
 */
package com.milerio.android.bluescanner.inputform.field;

public abstract class DataTypeSwitchMap {
    public static final int[] map$com$milerio$android$bluescanner$inputform$field$ValueType;

    static {
        // Sized by values(), so every ordinal indexes it. A constant absent at run time raises
        // NoSuchFieldError, which is swallowed and leaves its slot 0, and a 0 reaches a switch's
        // default branch.
        final int[] array = new int[ValueType.values().length];
        try {
            array[ValueType.String.ordinal()] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError) {}
        try {
            array[ValueType.Integer.ordinal()] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError2) {}
        try {
            array[ValueType.Double.ordinal()] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError3) {}
        try {
            array[ValueType.Boolean.ordinal()] = 4;
        }
        catch (final NoSuchFieldError noSuchFieldError4) {}
        try {
            array[ValueType.DoubleString.ordinal()] = 5;
        }
        catch (final NoSuchFieldError noSuchFieldError5) {}
        map$com$milerio$android$bluescanner$inputform$field$ValueType = array;
    }
}
