/*
 * A single lookup table, filled at class initialisation, maps FieldCategory ordinals to case
 * numbers: MORE gives 1, UNKNOWN gives 2 and every other category 0, and a constant missing at
 * runtime is skipped by its own try block.
 */
package com.milerio.android.bluescanner.inputform.field;

public abstract class FieldTypeSwitchMap {
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldCategory = new int[FieldCategory.values().length];

    static {
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldCategory[FieldCategory.MORE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldCategory[FieldCategory.UNKNOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
