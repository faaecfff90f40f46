/*
 * Lists the form properties, each tied to the ValueType of the value it holds. FieldValue
 * constructors and setValue reject a value whose type differs from its key's.
 */
package com.milerio.android.bluescanner.inputform.field;

public enum FieldKey {
    STR_NAME(ValueType.String),

    STR_DISPLAY_NAME(ValueType.String),

    STR_IMAGE_CAPTURE_MODE(ValueType.String),
    STR_LABEL(ValueType.String),
    STR_NFC_DATA(ValueType.String),
    STR_OPTIONS(ValueType.String),

    STR_SEPARATOR(ValueType.String),
    STR_VALUE(ValueType.String),

    /**
     * The only DoubleString key, so its display value is a pair of strings.
     */
    REGEX(ValueType.DoubleString),
    INT_ROWS(ValueType.Integer),

    INT_SIZE(ValueType.Integer),
    DBL_MIN_VALUE(ValueType.Double),
    DBL_MAX_VALUE(ValueType.Double),
    FLAG_AUTOSTART(ValueType.Boolean),
    FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD(ValueType.Boolean),
    FLAG_HIDDEN(ValueType.Boolean),
    FLAG_INPUT_REQUIRED(ValueType.Boolean),
    FLAG_MULTISELECT(ValueType.Boolean),
    FLAG_OCR_ENABLED(ValueType.Boolean),
    FLAG_REMEMBER_VALUE(ValueType.Boolean),
    FLAG_RESETTABLE(ValueType.Boolean),
    FLAG_SEND_AS_LINK(ValueType.Boolean),
    FLAG_UPDATE_ON_SEND(ValueType.Boolean),

    FLAG_REGEX_ENABLED(ValueType.Boolean),
    FLAG_REGEX_MATCH_ELEMENT(ValueType.Boolean),
    LEGACY_STR_TITLE(ValueType.String);

    private ValueType dataType;

    private FieldKey(final ValueType dataType) {

        this.dataType = dataType;
    }

    /**
     * Callers switch on this through DataTypeSwitchMap or EnumSwitchMaps, and the two tables
     * number the types differently.
     */
    public final ValueType getDataType() {

        return this.dataType;
    }
}
