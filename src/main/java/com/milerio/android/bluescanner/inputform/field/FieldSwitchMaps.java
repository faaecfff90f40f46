/*
 * Holds three static lookup tables that turn the ordinal of a FieldCategory, FieldKey or ValueType
 * constant into a small case number starting at 1, all filled once when the class is initialised.
 * Each array is sized by its enum's values() length, so every ordinal is a valid index, and any
 * constant not assigned here reads 0. Assignments run in textual order: the FieldCategory table is
 * built by its initializer before the static block runs, while the other two are created inside
 * the block just before their entries are written.
 */
package com.milerio.android.bluescanner.inputform.field;

public abstract class FieldSwitchMaps {
    /**
     * Only BARCODE gets a number (1); every other category maps to 0.
     */
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldCategory = new int[FieldCategory.values().length];
    /**
     * Has no initializer because the static block assigns it exactly once; a static final field
     * must be definitely assigned by the end of class initialisation.
     */
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey;
    /**
     * Assigned in the static block only after the FieldKey table is complete.
     */
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType;

    static {
        // Each entry sits in its own try so that, if the named constant is absent from the enum
        // loaded at runtime, the NoSuchFieldError is swallowed, that slot stays 0, and the
        // remaining entries are still filled.
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldCategory[FieldCategory.BARCODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // FieldKey entries get 1 through 26 in the order listed here, whatever their ordinals are;
        // for example, the slot at STR_VALUE.ordinal() holds 8 and the slot for LEGACY_STR_TITLE
        // holds 26. Keys that are not listed read 0.
        $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey = new int[FieldKey.values().length];
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_DISPLAY_NAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_IMAGE_CAPTURE_MODE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_LABEL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_NFC_DATA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_OPTIONS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_SEPARATOR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.STR_VALUE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.REGEX.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.INT_ROWS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.INT_SIZE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.DBL_MIN_VALUE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.DBL_MAX_VALUE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            // The FLAG_ keys take 14 through 25, directly after the string, regex, integer and
            // double keys.
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_AUTOSTART.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_HIDDEN.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_INPUT_REQUIRED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_MULTISELECT.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_OCR_ENABLED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_RESETTABLE.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_UPDATE_ON_SEND.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_SEND_AS_LINK.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_REMEMBER_VALUE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_REGEX_ENABLED.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.FLAG_REGEX_MATCH_ELEMENT.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$FieldKey[FieldKey.LEGACY_STR_TITLE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        // ValueType entries get 1 to 5: String 1, Integer 2, Double 3, Boolean 4 and DoubleString
        // 5; any further type reads 0.
        $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType = new int[ValueType.values().length];
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType[ValueType.String.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType[ValueType.Integer.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType[ValueType.Double.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType[ValueType.Boolean.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$bluescanner$inputform$field$ValueType[ValueType.DoubleString.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
