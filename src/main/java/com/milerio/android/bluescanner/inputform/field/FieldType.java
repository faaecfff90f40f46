/*
 * Describes each kind of form field by a name resource, an icon, an editable flag and an array of
 * property descriptors, built once per constant through small factory helpers. Most kinds start
 * with the same name, display name and required entries, then add their own flags and values.
 * lines() and choice() set extra settings on a descriptor before it is stored. fromString maps
 * stored type names back to constants and falls back to UNKNOWN, while getPropertyEdit searches
 * one constant's descriptors for a key.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

/**
 * The kinds of input form fields. Each kind has a name, an icon and the properties that the form
 * editor offers for it (with their labels and defaults). The names are the ones the form files,
 * the snippet assets (control_&lt;name&gt;.snip) and the "icons" meta of a form use.
 */
public enum FieldType {

    /**
     * Barcode carries the most flags, and of these only the resettable flag defaults to on.
     */
    BARCODE(R.string.inputform_fieldtype_BARCODE, R.drawable.inputform_fieldtype_barcode, true,
            name(R.string.inputform_fieldtype_BARCODE), displayName(), required(),
            flag(FieldKey.FLAG_AUTOSTART, R.string.inputform_prop_autostart, false),
            flag(FieldKey.FLAG_MULTISELECT, R.string.inputform_prop_multiselect, false),
            flag(FieldKey.FLAG_OCR_ENABLED, R.string.inputform_prop_ocr_enabled, false),
            flag(FieldKey.FLAG_HIDDEN, R.string.inputform_prop_hidden, false),
            flag(FieldKey.FLAG_UPDATE_ON_SEND, R.string.inputform_prop_update_on_send, false),
            flag(FieldKey.FLAG_REMEMBER_VALUE, R.string.inputform_prop_remember_value, false),
            flag(FieldKey.FLAG_RESETTABLE, R.string.inputform_prop_resettable, true)),

    TEXT(R.string.inputform_fieldtype_TEXT, R.drawable.inputform_fieldtype_text, true,
            name(R.string.inputform_fieldtype_TEXT), displayName(), required(),
            new FieldValue(FieldKey.STR_VALUE, R.string.inputform_prop_value, ""),
            new FieldValue(FieldKey.INT_ROWS, R.string.inputform_prop_rows, 1, 1, 20),
            flag(FieldKey.FLAG_REMEMBER_VALUE, R.string.inputform_prop_remember_value, false),
            flag(FieldKey.FLAG_RESETTABLE, R.string.inputform_prop_resettable, true)),

    NUMBER(R.string.inputform_fieldtype_NUMBER, R.drawable.inputform_fieldtype_number, true,
            name(R.string.inputform_fieldtype_NUMBER), displayName(), required(),
            new FieldValue(FieldKey.DBL_MIN_VALUE, R.string.inputform_prop_min_value),
            new FieldValue(FieldKey.DBL_MAX_VALUE, R.string.inputform_prop_max_value),
            flag(FieldKey.FLAG_REMEMBER_VALUE, R.string.inputform_prop_remember_value, false),
            flag(FieldKey.FLAG_RESETTABLE, R.string.inputform_prop_resettable, true)),

    /**
     * Selection sets the options descriptor's count to 5 through lines() and, unlike text and
     * number, has no resettable flag.
     */
    SELECTION(R.string.inputform_fieldtype_SELECTION, R.drawable.inputform_fieldtype_selection, true,
            name(R.string.inputform_fieldtype_SELECTION), displayName(), required(),
            lines(new FieldValue(FieldKey.STR_OPTIONS, R.string.inputform_prop_options, ""), 5),
            flag(FieldKey.FLAG_MULTISELECT, R.string.inputform_prop_multiselect, false),
            new FieldValue(FieldKey.STR_SEPARATOR, R.string.inputform_prop_separator, ","),
            flag(FieldKey.FLAG_REMEMBER_VALUE, R.string.inputform_prop_remember_value, false)),

    /**
     * Image has no remember-value or resettable flag; its capture mode defaults to "ask" and gets
     * its choices from the label and value arrays attached by choice().
     */
    IMAGE(R.string.inputform_fieldtype_IMAGE, R.drawable.inputform_fieldtype_image, true,
            name(R.string.inputform_fieldtype_IMAGE), displayName(), required(),
            choice(new FieldValue(FieldKey.STR_IMAGE_CAPTURE_MODE, R.string.inputform_prop_capture_mode, "ask"),
                    new FieldCallback(R.array.inputform_prop_capture_mode_labels, R.array.inputform_prop_capture_mode_values, 0)),
            flag(FieldKey.FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD, R.string.inputform_prop_google_drive_upload, false),
            flag(FieldKey.FLAG_SEND_AS_LINK, R.string.inputform_prop_send_as_link, false)),

    NFC(R.string.inputform_fieldtype_NFC, R.drawable.inputform_fieldtype_nfc, true,
            name(R.string.inputform_fieldtype_NFC), displayName(), required(),
            new FieldValue(FieldKey.STR_NFC_DATA, R.string.inputform_prop_nfc_data,
                    R.string.activity_inputform_editor__list_item_propNFCData_value_id),
            flag(FieldKey.FLAG_AUTOSTART, R.string.inputform_prop_autostart, false)),

    /**
     * Location is the only kind whose autostart flag defaults to on; barcode and NFC default it to
     * off.
     */
    LOCATION(R.string.inputform_fieldtype_LOCATION, R.drawable.inputform_fieldtype_location, true,
            name(R.string.inputform_fieldtype_LOCATION), displayName(), required(),
            flag(FieldKey.FLAG_AUTOSTART, R.string.inputform_prop_autostart, true)),

    /**
     * Label lacks the name, display name and required entries that the other editable kinds start
     * with, so its only property is the label text.
     */
    LABEL(R.string.inputform_fieldtype_LABEL, R.drawable.inputform_fieldtype_label, true,
            new FieldValue(FieldKey.STR_LABEL, R.string.inputform_prop_label, "")),

    /** A field of a kind this version does not know; it keeps its stored values and is not edited. */
    UNKNOWN(R.string.inputform_fieldtype_UNKNOWN, R.drawable.inputform_fieldtype_unknown, false);

    private final int nameResId;
    private final int imageResId;
    private final boolean editable;
    private final FormField[] propertyItems;

    /**
     * UNKNOWN passes no properties, so its array is empty and getPropertyEdit returns null for
     * every key.
     */
    FieldType(int nameResId, int imageResId, boolean editable, FormField... propertyItems) {
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.editable = editable;
        this.propertyItems = propertyItems;
    }

    private static FieldValue name(int defaultNameResId) {
        // The default is a string resource id, so a new field is named after its kind; for
        // example, TEXT defaults to inputform_fieldtype_TEXT.
        return new FieldValue(FieldKey.STR_NAME, R.string.inputform_prop_name, defaultNameResId);
    }

    private static FieldValue displayName() {
        return new FieldValue(FieldKey.STR_DISPLAY_NAME, R.string.inputform_prop_display_name, "");
    }

    private static FieldValue required() {
        return flag(FieldKey.FLAG_INPUT_REQUIRED, R.string.inputform_prop_required, false);
    }

    private static FieldValue flag(FieldKey key, int labelResId, boolean defaultValue) {
        return new FieldValue(key, labelResId, Boolean.valueOf(defaultValue));
    }

    private static FieldValue lines(FieldValue value, int count) {
        // Changes the given descriptor in place and returns it, so the call can wrap a constructor
        // inside a constant's argument list.
        value.count = count;
        return value;
    }

    private static FieldValue choice(FieldValue value, FieldCallback callback) {
        // Like lines(), sets the field in place and returns the same descriptor.
        value.callback = callback;
        return value;
    }

    /** The type of the given name (any case); unknown names and null give {@link #UNKNOWN}. */
    public static FieldType fromString(String name) {
        if (name != null) {
            for (FieldType type : values()) {
                // Compares against the constant names, not the localized names, and trims the
                // input first, so " text " gives TEXT; the string "unknown" gives UNKNOWN, the
                // same result as any unmatched name.
                if (type.name().equalsIgnoreCase(name.trim()))
                    return type;
            }
        }
        return UNKNOWN;
    }

    public final FormField[] getPropertyItems() {
        // Returns the array the constant was built with, not a copy, so every caller sees the same
        // instance.
        return this.propertyItems;
    }

    /** The editor description of the given property, or null when this type has no such property. */
    public final FieldValue getPropertyEdit(FieldKey key) {
        // The first item whose findField result for the key is a FieldValue wins; items that
        // return anything else are skipped.
        for (FormField item : this.propertyItems) {
            final FormField found = item.findField(key);
            if (found instanceof FieldValue)
                return (FieldValue) found;
        }
        return null;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final int getImageResource() {
        return this.imageResId;
    }

    public final String getLocalizedName(Context context) {
        // Resolved through the given context on each call, so the text follows that context's
        // locale.
        return context.getString(this.nameResId);
    }
}
