/*
 * Builds three ordinal-indexed tables that give listed enum constants case numbers for switch
 * statements. Its ValueType table numbers DoubleString 4 and Boolean 5, the reverse of
 * DataTypeSwitchMap. A case label therefore means something only against the table it is switched
 * on; SpinnerSelectionListener uses this one.
 */
package com.milerio.android.bluescanner.inputform.field;

public abstract class EnumSwitchMaps {
    public static final int[] map$com$milerio$android$bluescanner$inputform$field$InputCase;
    public static final int[] map$com$milerio$android$bluescanner$inputform$field$FieldKey;
    public static final int[] map$com$milerio$android$bluescanner$inputform$field$ValueType;

    static {
        // InputCase numbers are CapChars 1, Decimal 2, Integer 3, None 4. A NoSuchFieldError for a
        // constant is swallowed and leaves its slot 0.
        final int[] array = new int[InputCase.values().length];
        try {
            array[InputCase.CapChars.ordinal()] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError) {}
        try {
            array[InputCase.Decimal.ordinal()] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError2) {}
        try {
            array[InputCase.Integer.ordinal()] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError3) {}
        try {
            array[InputCase.None.ordinal()] = 4;
        }
        catch (final NoSuchFieldError noSuchFieldError4) {}
        map$com$milerio$android$bluescanner$inputform$field$InputCase = array;
        // Only the two double bounds get numbers, DBL_MIN_VALUE 1 and DBL_MAX_VALUE 2. Every other
        // FieldKey stays 0 and falls to a default branch.
        final int[] array2 = new int[FieldKey.values().length];
        try {
            array2[FieldKey.DBL_MIN_VALUE.ordinal()] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError5) {}
        try {
            array2[FieldKey.DBL_MAX_VALUE.ordinal()] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError6) {}
        map$com$milerio$android$bluescanner$inputform$field$FieldKey = array2;
        // String, Integer and Double get the same numbers as in DataTypeSwitchMap, but here
        // DoubleString is 4 and Boolean is 5.
        final int[] array3 = new int[ValueType.values().length];
        try {
            array3[ValueType.String.ordinal()] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError7) {}
        try {
            array3[ValueType.Integer.ordinal()] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError8) {}
        try {
            array3[ValueType.Double.ordinal()] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError9) {}
        try {
            array3[ValueType.DoubleString.ordinal()] = 4;
        }
        catch (final NoSuchFieldError noSuchFieldError10) {}
        try {
            array3[ValueType.Boolean.ordinal()] = 5;
        }
        catch (final NoSuchFieldError noSuchFieldError11) {}
        map$com$milerio$android$bluescanner$inputform$field$ValueType = array3;
    }
}
