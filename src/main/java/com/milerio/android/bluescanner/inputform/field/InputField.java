/*
 * Holds the settings of one input-form field as nullable properties, and turns them into an HTML
 * control snippet. The field's FieldType decides which FieldKey properties exist: getPropertyEdit
 * returns a FieldValue, or null when the key is unsupported. The typed getters and setters check
 * the key's ValueType and that the type supports it, then go through getRaw and setRaw, which map
 * each key to its backing field. The getters fall back to the property's default. normalize
 * repairs loaded data. writeToParcel and the Parcel constructor walk the supported keys in the
 * same enum order. buildSnippet loads an asset chosen by type and flags and fills its placeholders
 * from the getters.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milerio.android.bluescanner.inputform.HtmlDocument;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.office.R;

import app.nfc.settings.ParcelCreator;
import app.ui.ImageSource;
import app.util.EnumResolver;
import app.util.ParcelUtils;
import app.util.SheetDelimiter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Class for a single field in the input form.
 */
public class InputField implements Parcelable {

    @Nullable
    @Expose
    @SerializedName("type")
    private FieldType type;

    /**
     * A null type, for example JSON without "type", reads as FieldType.UNKNOWN, so every
     * getPropertyEdit lookup runs on a non-null type.
     */
    public final FieldType getType() {
        return type != null ? type : FieldType.UNKNOWN;
    }

    /* legacy, upgraded to name */
    @Nullable
    @Expose
    @SerializedName("title")
    private String title;
    @Nullable
    @Expose
    @SerializedName("label")
    private String label;
    @Nullable
    @Expose
    @SerializedName("value")
    private String value;
    @Nullable
    @Expose
    @SerializedName("name")
    protected String name;
    @Nullable
    @Expose
    @SerializedName("required")
    private Boolean required;
    @Nullable
    @Expose
    @SerializedName("nfcData")
    private String nfcData;

    @Nullable
    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Nullable
    @Expose
    @SerializedName("separator")
    private String separator;

    @Nullable
    @Expose
    @SerializedName("sendAsMapsLink")
    private Boolean sendAsMapsLink;

    @Nullable
    @Expose
    @SerializedName("captureMode")
    private String captureMode;

    @Nullable
    @Expose
    @SerializedName("googleDriveImageUpload")
    private Boolean googleDriveImageUpload;

    @Nullable
    @Expose
    @SerializedName("minValue")
    private Double minValue;

    @Nullable
    @Expose
    @SerializedName("maxValue")
    private Double maxValue;

    @Nullable
    @Expose
    @SerializedName("multiselect")
    private Boolean multiselect;

    @Nullable
    @Expose
    @SerializedName("resettable")
    private Boolean resettable;

    @Nullable
    @Expose
    @SerializedName("hidden")
    private Boolean hidden;

    @Nullable
    @Expose
    @SerializedName("updateOnSend")
    private Boolean updateOnSend;

    @Nullable
    @Expose
    @SerializedName("autostart")
    private Boolean autostart;

    @Nullable
    @Expose
    @SerializedName("ocrEnabled")
    private Boolean ocrEnabled;

    @Nullable
    @Expose
    @SerializedName("rememberValue")
    private Boolean rememberValue;

    /**
     * Stored as an array but exposed through getRaw and setRaw as one newline-joined string, which
     * is how the typed String accessors see it.
     */
    @Nullable
    @Expose
    @SerializedName("options")
    private String[] options;

    @Nullable
    @Expose
    @SerializedName("numRows")
    private Integer numRows;

    @Nullable
    @Expose
    @SerializedName("size")
    private Integer size;

    @Nullable
    @Expose
    @SerializedName("textSearchEnabled")
    private Boolean textSearchEnabled;

    @Nullable
    @Expose
    @SerializedName("textSearchMatchPerElement")
    private Boolean textSearchMatchPerElement;

    /**
     * value1 is the search pattern and value2 the template; buildSnippet writes them
     * Base64-encoded into the two regex placeholders.
     */
    @Nullable
    @Expose
    @SerializedName("textSearchRegex")
    private ValuePair textSearchRegex;

    /**
     * A key counts as supported exactly when the type has an edit property for it; the same test
     * gates the typed accessors, parceling and every snippet placeholder.
     */
    public final boolean hasProperty(FieldKey key) {
        return (getType().getPropertyEdit(key) != null);
    }

    /**
     * Writes the name property's display value only when the type supports a name and the current
     * name is null or empty, and reports whether it wrote; the constructor and normalize both rely
     * on it.
     */
    public final boolean initName(Context context) {
        final boolean changed;
        final FieldValue property = getType().getPropertyEdit(FieldKey.STR_NAME);
        if ((property != null) && TextUtils.isEmpty(name)) {
            name = (String) property.getDisplayValue(context);
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Clear unsupported properties and set default values where necessary
     *
     * @return true if changed
     */
    public final boolean normalize(Context context) {

        // Title is upgraded to name first, because the removal loop below may clear title when the
        // type offers no LEGACY_STR_TITLE property.
        boolean changed = false;

        // upgrade title to name
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(title)) {
            name = title;
            changed = true;
        }

        // Only editable types are stripped; other types keep every raw value as loaded.
        if (getType().isEditable()) {
            // remove unsupported properties
            for (FieldKey key : FieldKey.values()) {
                final FieldValue property = getType().getPropertyEdit(key);
                // For options, getRaw returns the joined string, and setRaw with null clears the
                // array.
                if ((property == null) && (getRaw(key) != null)) {
                    setRaw(key, null);
                    changed = true;
                }
            }
        }

        // if no 'name' is set a default is assigned
        changed |= initName(context);

        {
            // min > max => swap values
            final FieldKey key1 = FieldKey.DBL_MIN_VALUE;
            final FieldKey key2 = FieldKey.DBL_MAX_VALUE;
            // Both keys must be supported because getDouble and setDouble throw for unassigned
            // keys. For example, min 10 and max 2 become min 2 and max 10; each value still passes
            // through clampDouble.
            if (hasProperty(key1) && hasProperty(key2)) {

                final Double min = getDouble(key1);
                final Double max = getDouble(key2);
                if ((min != null) && (max != null) && (min > max)) {
                    changed = true;
                    setDouble(key1, max);
                    setDouble(key2, min);
                }
            }
        }
        {
            // change image capture mode string to valid enum names
            final FieldKey key = FieldKey.STR_IMAGE_CAPTURE_MODE;

            // getString yields the property default when nothing is stored, and enumIgnoreCase
            // maps a value that differs only in case to its constant, or otherwise to
            // ImageSource.ask. The canonical name is written back only when the text differs, for
            // example "ASK" becomes "ask".
            if (hasProperty(key)) { // does this type have a capture mode
                final String oldName = getString(context, key);
                final ImageSource captureMode = EnumResolver.enumIgnoreCase(ImageSource.class, oldName, ImageSource.ask);
                final String name = captureMode.name();
                if (!name.equals(oldName)) {
                    setString(context, key, name);
                    changed = true;
                }
            }
        }

        return changed;
    }

    // getter

    public final Serializable getRaw(FieldKey key) {
        // Returns the backing field with no support check and no default. Every key with a backing
        // field is listed, and any other key throws.
        final Serializable result;
        switch (key) {
            case STR_VALUE:
                result = value;
                break;
            case STR_LABEL:
                result = label;
                break;
            case STR_NAME:
                result = name;
                break;
            case STR_NFC_DATA:
                result = nfcData;
                break;
            case STR_DISPLAY_NAME:
                result = displayName;
                break;
            case STR_SEPARATOR:
                result = separator;
                break;
            case FLAG_UPDATE_ON_SEND:
                result = updateOnSend;
                break;
            case FLAG_HIDDEN:
                result = hidden;
                break;
            case FLAG_RESETTABLE:
                result = resettable;
                break;
            case FLAG_SEND_AS_LINK:
                result = sendAsMapsLink;
                break;
            case FLAG_REMEMBER_VALUE:
                result = rememberValue;
                break;
            case FLAG_MULTISELECT:
                result = multiselect;
                break;
            case FLAG_AUTOSTART:
                result = autostart;
                break;
            case FLAG_OCR_ENABLED:
                result = ocrEnabled;
                break;
            case FLAG_INPUT_REQUIRED:
                result = required;
                break;
            case DBL_MIN_VALUE:
                result = minValue;
                break;
            case DBL_MAX_VALUE:
                result = maxValue;
                break;
            case STR_OPTIONS:
                // Serialize string array as \n-joined string
                result = (options != null) ? TextUtils.join("\n", new ArrayList<>(Arrays.asList(options))) : null;
                break;
            case STR_IMAGE_CAPTURE_MODE:
                result = captureMode;
                break;
            case FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD:
                result = googleDriveImageUpload;
                break;
            case INT_ROWS:
                result = numRows;
                break;
            case INT_SIZE:
                result = size;
                break;
            case FLAG_REGEX_ENABLED:
                result = textSearchEnabled;
                break;
            case FLAG_REGEX_MATCH_ELEMENT:
                result = textSearchMatchPerElement;
                break;
            case REGEX:
                result = textSearchRegex;
                break;
            case LEGACY_STR_TITLE:
                result = title;
                break;
            default:
                throw new IllegalArgumentException("Unknown property: " + key.toString());
        }
        return result;
    }

    @Nullable
    public final Boolean getBoolean(FieldKey key) {
        // Checks the key's data type, then support. It returns the stored value or else the
        // property's own value as the default, so the result is null only when both are null.
        if (key.getDataType() != ValueType.Boolean) {
            throw new IllegalArgumentException(key + " is not a Boolean");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property == null) {
            throw new IllegalArgumentException("Unassigned property");
        }
        final Boolean savedValue = (Boolean) getRaw(key);
        return (savedValue != null) ? savedValue : (Boolean)property.value;
    }

    @NonNull
    public final String getBooleanText(FieldKey key) {
        // Yields "true", "false", or "" when neither a stored value nor a default exists.
        final Boolean value = getBoolean(key);
        return (value != null) ? String.valueOf(value) : "";
    }

    @NonNull
    public final ValuePair getRegex(Context context, FieldKey key) {
        // Falls back to the property's display value when nothing is stored. Null halves are
        // replaced by "" on the returned object, which is the stored pair itself when one exists,
        // so the read also fills in the field.
        if (key.getDataType() != ValueType.DoubleString) {
            throw new IllegalArgumentException(key + " is not a DoubleString");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property == null) {
            throw new IllegalArgumentException("Unassigned property");
        }

        final ValuePair rawResult = (ValuePair) getRaw(key);
        final ValuePair result = rawResult != null ? rawResult : (ValuePair)property.getDisplayValue(context);

        if (result != null) {
            if (result.value1 == null) {
                result.value1 = "";
            }
            if (result.value2 == null) {
                result.value2 = "";
            }
            return result;
        } else {
            // Neither a stored pair nor a default exists, so an empty pair keeps callers free of
            // null checks.
            return new ValuePair("","");
        }
    }

    @Nullable
    public final Double getDouble(FieldKey key) {
        // There is no separate default fallback here: the raw value, possibly null, goes straight
        // through the property's clampDouble.
        if (key.getDataType() != ValueType.Double) {
            throw new IllegalArgumentException(key + " is not a Double");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            //noinspection ConstantConditions,unchecked
            return property.clampDouble((Double) getRaw(key));
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    @Nullable
    public final Integer getInteger(FieldKey key) {
        // Like getDouble: the raw value, possibly null, is passed to clampInteger with no separate
        // default fallback.
        if (key.getDataType() != ValueType.Integer) {
            throw new IllegalArgumentException(key + " is not an Integer");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            //noinspection ConstantConditions,unchecked
            return property.clampInteger((Integer) getRaw(key));
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    @Nullable
    public final String getString(Context context, FieldKey key) {
        // A null raw value falls back to the display value, and for the name key an empty string
        // does too. For example, name "" returns the default name, while label "" stays "".
        if (key.getDataType() != ValueType.String) {
            throw new IllegalArgumentException(key + " is not a String");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property == null) {
            throw new IllegalArgumentException("Unassigned property");
        }

        final String rawResult = (String) getRaw(key);
        // an empty name falls back to the default value
        final String result = (rawResult == null || (property.property == FieldKey.STR_NAME && TextUtils.isEmpty(rawResult)))
                                ? (String) property.getDisplayValue(context)
                                : rawResult;
        return result;
    }

    @NonNull
    public final String getStringOrEmpty(Context context, FieldKey key) {
        // Turns a null from getString into "", for callers that insert the text into HTML.
        final String raw = getString(context, key);
        return (raw != null) ? raw : "";
    }

    // setter

    public final void setRaw(FieldKey key, @Nullable Object value) {
        // Stores without any support or type check; a value of the wrong class fails with a
        // ClassCastException from the cast.
        switch (key) {
            case STR_NAME:
                name = (String) value;
                break;
            case STR_LABEL:
                label = (String) value;
                break;
            case STR_VALUE:
                this.value = (String) value;
                break;
            case STR_NFC_DATA:
                nfcData = (String) value;
                break;
            case FLAG_INPUT_REQUIRED:
                required = (Boolean) value;
                break;
            case STR_DISPLAY_NAME:
                displayName = (String) value;
                break;
            case STR_SEPARATOR:
                separator = (String) value;
                break;
            case FLAG_SEND_AS_LINK:
                sendAsMapsLink = (Boolean) value;
                break;
            case STR_IMAGE_CAPTURE_MODE:
                captureMode = (String) value;
                break;
            case FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD:
                googleDriveImageUpload = (Boolean) value;
                break;
            case DBL_MIN_VALUE:
                minValue = (Double) value;
                break;
            case DBL_MAX_VALUE:
                maxValue = (Double) value;
                break;
            case FLAG_MULTISELECT:
                multiselect = (Boolean) value;
                break;
            case FLAG_RESETTABLE:
                resettable = (Boolean) value;
                break;
            case FLAG_HIDDEN:
                hidden = (Boolean) value;
                break;
            case FLAG_UPDATE_ON_SEND:
                updateOnSend = (Boolean) value;
                break;
            case FLAG_AUTOSTART:
                autostart = (Boolean) value;
                break;
            case FLAG_OCR_ENABLED:
                ocrEnabled = (Boolean) value;
                break;
            case FLAG_REMEMBER_VALUE:
                rememberValue = (Boolean) value;
                break;
            case STR_OPTIONS: {
                // unpack \n-joined string into string array
                final String joinedOptions = (String) value;
                // Splits on LF or CRLF, so "a\r\nb" gives {"a", "b"}; null or "" clears the array.
                options = !TextUtils.isEmpty(joinedOptions) ? joinedOptions.split("\\r?\\n") : null;
            } break;
            case INT_ROWS:
                numRows = (Integer) value;
                break;
            case INT_SIZE:
                size = (Integer) value;
                break;
            case FLAG_REGEX_ENABLED:
                textSearchEnabled = (Boolean) value;
                break;
            case FLAG_REGEX_MATCH_ELEMENT:
                textSearchMatchPerElement = (Boolean) value;
                break;
            case REGEX:
                textSearchRegex = (ValuePair) value;
                break;
            case LEGACY_STR_TITLE:
                title = (String) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown property: " + key.toString());
        }
    }

    /**
     * A null value is stored as-is, so getBoolean then returns the property default.
     */
    public final void setBoolean(FieldKey key, @Nullable Boolean value) {
        if (key.getDataType() != ValueType.Boolean) {
            throw new IllegalArgumentException(key + " is not a Boolean");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            setRaw(key, value);
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    /**
     * Stores the pair unchanged; empty halves are filled in only later, when getRegex reads it.
     */
    public final void setRegex(InputFormEditorActivity context, FieldKey key, @Nullable ValuePair value) {
        if (key.getDataType() != ValueType.DoubleString) {
            throw new IllegalArgumentException(key + " is not a DoubleString");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            setRaw(key, value);

        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    /**
     * The value is clamped by the property before it is stored, so a later getDouble sees the
     * clamped number.
     */
    public final void setDouble(FieldKey key, @Nullable Double value) {
        if (key.getDataType() != ValueType.Double) {
            throw new IllegalArgumentException(key + " is not a Double");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            setRaw(key, property.clampDouble(value));
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    /**
     * Clamped by the property before storing, like setDouble.
     */
    public final void setInteger(FieldKey key, @Nullable Integer value) {
        if (key.getDataType() != ValueType.Integer) {
            throw new IllegalArgumentException(key + " is not an Integer");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            setRaw(key, property.clampInteger(value));
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    /**
     * Null becomes the display default, and so does an empty name. Other empty strings are stored
     * as "": an empty label stays empty, but an empty name becomes the default name.
     */
    public final void setString(Context context, FieldKey key, @Nullable String value) {
        if (key.getDataType() != ValueType.String) {
            throw new IllegalArgumentException(key + " is not a String");
        }

        final FieldValue property = getType().getPropertyEdit(key);
        if (property != null) {
            final String defaultValue = (String) property.getDisplayValue(context);
            final String validated = (value != null)
                    // do not set empty name for name property
                    ? property.property == FieldKey.STR_NAME && TextUtils.isEmpty(value)
                        ? defaultValue
                        : value
                    : defaultValue;
            setRaw(key, validated);
        } else {
            throw new IllegalArgumentException("Unassigned property");
        }
    }

    // data

    /**
     * Runtime-only flag, excluded from serialization
     */
    public transient boolean edited;

    // internal functions

    public InputField(Context context, FieldType type) {
        // initName needs the type set first; every other property stays null and reads as its
        // default.
        this.type = type;
        initName(context);
        edited = false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The type must be read first, because hasProperty depends on it. One value is then read per
     * supported key, in FieldKey.values() order, mirroring writeToParcel exactly. edited is not
     * restored and starts false.
     */
    public InputField(Parcel source) {
        type = ParcelUtils.readEnum(source, FieldType.class);
        for (FieldKey key : FieldKey.values()) {
            if (hasProperty(key)) {
                switch (key.getDataType()) {
                    case String:
                        setRaw(key, source.readValue(String.class.getClassLoader()));
                        break;
                    case Integer:
                        setRaw(key, source.readValue(Integer.class.getClassLoader()));
                        break;
                    case Double:
                        setRaw(key, source.readValue(Double.class.getClassLoader()));
                        break;
                    case Boolean:
                        setRaw(key, source.readValue(Boolean.class.getClassLoader()));
                        break;
                    case DoubleString:
                        setRaw(key, source.readSerializable());
                        break;
                }
            }
        }
    }

    /**
     * Bundle.getBoolean gives false for absent keys. For example, BARCODE with multiselect and
     * hidden gives "control_barcode_multiselect_hidden.snip". buildSnippet never sets more than
     * one of ocr, hidden and updateOnSend.
     */
    public static String buildSnippetName(FieldType type, Bundle field) {
        final StringBuilder assetName = new StringBuilder("control_");
        assetName.append(type.toString().toLowerCase(Locale.US));

        // Postfix format: multiselect, ocr, then hidden or updateOnSend (in that order)
        if (field.getBoolean("EXTRA_MULTISELECT")) {
            assetName.append("_multiselect");
        }
        if (field.getBoolean("EXTRA_OCR")) {
            assetName.append("_ocr");
        }
        // Only one of hidden, updateOnSend is written
        if (field.getBoolean("EXTRA_HIDDEN")) {
            assetName.append("_hidden");
        } else if (field.getBoolean("EXTRA_UPDATE_ON_SEND")) {
            assetName.append("_updateOnSend");
        }
        assetName.append(".snip");
        return assetName.toString();
    }

    /**
     * Returns null when the snippet asset cannot be loaded; otherwise it returns the filled HTML.
     */
    public final String buildSnippet(Context context, String genId) {
        HtmlDocument result = null;
        final FieldType type = getType();

        try {
            // Put data for string resource selection
            final Bundle field = new Bundle();

            // Flags
            if (hasProperty(FieldKey.FLAG_MULTISELECT) && getBoolean(FieldKey.FLAG_MULTISELECT)) {
                field.putBoolean("EXTRA_MULTISELECT", true);
            }
            if (hasProperty(FieldKey.FLAG_OCR_ENABLED) && getBoolean(FieldKey.FLAG_OCR_ENABLED)) {
                field.putBoolean("EXTRA_OCR", true);
            } else if (hasProperty(FieldKey.FLAG_HIDDEN) && getBoolean(FieldKey.FLAG_HIDDEN)) {
                field.putBoolean("EXTRA_HIDDEN", true);
            } else if (hasProperty(FieldKey.FLAG_UPDATE_ON_SEND) && getBoolean(FieldKey.FLAG_UPDATE_ON_SEND)) {
                field.putBoolean("EXTRA_UPDATE_ON_SEND", true);
            }

            result = HtmlDocument.fromAsset(context, InputForm.genAssetsSnippetPath(buildSnippetName(type, field)));
        } catch (IOException ignored) {
        }

        if (result != null) {

            // replace control identifier
            result.replaceText("%CONTROL_ID%", genId);

            // replace name
            final String name;
            // The name is kept in a local so the display-name step can fall back to it; it is ""
            // when the type has no name.
            if (hasProperty(FieldKey.STR_NAME)) {
                // actual field instance name
                name = getStringOrEmpty(context, FieldKey.STR_NAME);
                result.replaceText("%NAME%", TextUtils.htmlEncode(name));
            } else {
                name = "";
            }

            // replace display name, falling back to the name
            if (hasProperty(FieldKey.STR_DISPLAY_NAME)) {
                final String displayName = getStringOrEmpty(context, FieldKey.STR_DISPLAY_NAME);
                // An empty display name shows the name instead, which is itself the default name
                // when none is set.
                if (!TextUtils.isEmpty(displayName)) {
                    result.replaceText("%DISPLAY_NAME%", TextUtils.htmlEncode(displayName));
                } else {
                    result.replaceText("%DISPLAY_NAME%", TextUtils.htmlEncode(name));
                }
            }

            // replace capture mode url args
            if (hasProperty(FieldKey.STR_IMAGE_CAPTURE_MODE)) {
                // normalize has already turned this into an ImageSource constant name when the
                // field was normalized.
                final String captureModeString = getStringOrEmpty(context, FieldKey.STR_IMAGE_CAPTURE_MODE);
                result.replaceText("%CAPTURE_MODE%", TextUtils.htmlEncode(captureModeString));
            }

            // replace label
            if (hasProperty(FieldKey.STR_LABEL)) {
                final String labelString = getStringOrEmpty(context, FieldKey.STR_LABEL);
                result.replaceText("%LABEL%", TextUtils.htmlEncode(labelString));
            }

            // set data attributes for NFC control
            if (hasProperty(FieldKey.STR_NFC_DATA)) {
                // The NFC setting is a "+"-joined list. For example, "X+Y" gives the items X and
                // Y, and each is compared exactly with the two string-resource keys to set the
                // true/false flags.
                final String nfcValue = getString(context, FieldKey.STR_NFC_DATA);
                final List<String> dataItems = !TextUtils.isEmpty(nfcValue) ? Arrays.asList(nfcValue.split("\\+")) : new ArrayList<>();
                final String nfcValueId = context.getString(R.string.activity_inputform_editor__list_item_propNFCData_value_id);
                final String nfcValueNdef = context.getString(R.string.activity_inputform_editor__list_item_propNFCData_value_ndef);
                result.replaceText("%READ_SERIAL_NUMBER%", dataItems.contains(nfcValueId) ? "true" : "false"); // keys from string resources
                result.replaceText("%READ_NDEF_DATA%", dataItems.contains(nfcValueNdef) ? "true" : "false");
                result.replaceText("%DEFAULT_VALUE%", "");
            }

            // add options
            if (hasProperty(FieldKey.STR_OPTIONS)) {
                // If the option template cannot be loaded or there are no options, %OPTIONS% is
                // replaced with an empty list. Each option is HTML-encoded once and used as both
                // value and label.
                List<CharSequence> htmlOptions = new ArrayList<>();
                String optionTemplate = null;
                try {
                    final HtmlDocument optionSnipDoc = HtmlDocument.fromAsset(context, InputForm.genAssetsSnippetPath("control_" + type.toString().toLowerCase(Locale.US) + "_option.snip"));
                    optionTemplate = optionSnipDoc.html;
                } catch (IOException ignored) {
                }
                if (optionTemplate != null) {
                    if (options != null) {
                        for (String optionString : options) {
                            if (optionString == null) {
                                optionString = "";
                            }
                            final String encodedOption = TextUtils.htmlEncode(optionString);
                            String newOption = optionTemplate.replace("%OPTION_VALUE%", encodedOption).replace("%OPTION_LABEL%", encodedOption);
                            htmlOptions.add(newOption);
                        }
                    }
                }

                result.replaceWithList("%OPTIONS%", htmlOptions);
            }

            if (hasProperty(FieldKey.STR_SEPARATOR)) {
                // The stored separator is mapped by SheetDelimiter.lineSeparator and inserted
                // without HTML encoding.
                final String separator = getStringOrEmpty(context, FieldKey.STR_SEPARATOR);
                final String value = SheetDelimiter.lineSeparator(separator);
                result.replaceText("%LINE_SEPARATOR%", value);
            }

            if (hasProperty(FieldKey.STR_VALUE)) {
                // %VALUE% and %DEFAULT_VALUE% receive the same text, since both reads turn null
                // into "".
                final String value = getStringOrEmpty(context, FieldKey.STR_VALUE);
                result.replaceText("%VALUE%", TextUtils.htmlEncode(value));
                String defaultValue = getString(context, FieldKey.STR_VALUE);
                defaultValue = defaultValue == null ? "" : defaultValue;
                result.replaceText("%DEFAULT_VALUE%", TextUtils.htmlEncode(defaultValue));
            }

            if (hasProperty(FieldKey.REGEX)) {
                // NO_WRAP keeps the Base64 on one line, so pattern and template survive inside
                // HTML without escaping. getBytes uses the platform default charset.
                result.replaceText("%TEXT_SEARCH_REGEX_PATTERN%", Base64.encodeToString(getRegex(context, FieldKey.REGEX).value1.getBytes(), Base64.NO_WRAP));
                result.replaceText("%TEXT_SEARCH_REGEX_TEMPLATE%", Base64.encodeToString(getRegex(context, FieldKey.REGEX).value2.getBytes(), Base64.NO_WRAP));
            }

            // min, max value
            if (hasProperty(FieldKey.DBL_MIN_VALUE)) {
                // Read through getDouble, so the value is clamped; String.valueOf prints 5.0 as
                // "5.0", and null becomes "".
                Double minValue = getDouble(FieldKey.DBL_MIN_VALUE);
                result.replaceText("%MIN_VALUE%", minValue != null ? String.valueOf(minValue) : "");
            }
            if (hasProperty(FieldKey.DBL_MAX_VALUE)) {
                final Double maxValue = getDouble(FieldKey.DBL_MAX_VALUE);
                result.replaceText("%MAX_VALUE%", maxValue != null ? String.valueOf(maxValue) : "");
            }

            // numRows, size
            if (hasProperty(FieldKey.INT_ROWS)) {
                // Clamped through getInteger; null leaves the placeholder empty.
                final Integer rows = getInteger(FieldKey.INT_ROWS);
                result.replaceText("%NUM_ROWS%", rows != null ? String.valueOf(rows) : "");
            }

            if (hasProperty(FieldKey.INT_SIZE)) {
                final Integer size = getInteger(FieldKey.INT_SIZE);
                result.replaceText("%SIZE%", size != null ? String.valueOf(size) : "");
            }

            // flags
            if (hasProperty(FieldKey.FLAG_AUTOSTART)) {
                // Each flag placeholder gets "true", "false" or "" from getBooleanText.
                result.replaceText("%AUTOSTART%", getBooleanText(FieldKey.FLAG_AUTOSTART));
            }
            if (hasProperty(FieldKey.FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD)) {
                result.replaceText("%GOOGLE_DRIVE_UPLOAD%", getBooleanText(FieldKey.FLAG_GOOGLE_DRIVE_IMAGE_UPLOAD));
            }
            if (hasProperty(FieldKey.FLAG_RESETTABLE)) {
                result.replaceText("%RESETTABLE%", getBooleanText(FieldKey.FLAG_RESETTABLE));
            }

            if (hasProperty(FieldKey.FLAG_REMEMBER_VALUE)) {
                // Barcode templates take the flag as an extra argument, so true gives ", true";
                // other types get the attribute "rememberValue" or nothing.
                final boolean value = getBoolean(FieldKey.FLAG_REMEMBER_VALUE);
                final String newValue;
                switch (this.type) {
                    case BARCODE:
                        // barcode controls take the flag as an extra argument
                        newValue = value ? ", true" : ", false";
                        break;
                    default:
                        // empty string for other controls with rememberValue attribute
                        newValue = value ? "rememberValue" : "";
                        break;
                }
                result.replaceText("%REMEMBER_VALUE%", newValue);
            }

            if (hasProperty(FieldKey.FLAG_REGEX_ENABLED)) {
                result.replaceText("%TEXT_SEARCH_ENABLED%", getBooleanText(FieldKey.FLAG_REGEX_ENABLED));
            }
            if (hasProperty(FieldKey.FLAG_REGEX_MATCH_ELEMENT)) {
                result.replaceText("%TEXT_SEARCH_MATCH_PER_ELEMENT%", getBooleanText(FieldKey.FLAG_REGEX_MATCH_ELEMENT));
            }

            return result.html;
        } else {
            return null;
        }
    }

    public static final Creator<InputField> CREATOR = new ParcelCreator(13);

    @Override
    public final String toString() {
        // Shows only type, name, value and the required flag, as raw fields without defaults.
        return "{" + type + "," + name + "," + value + "," + required + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The type goes first, then one value per supported key in enum order, which is what the
        // Parcel constructor expects. The ValuePair of DoubleString keys is written as a
        // Serializable and the other kinds via writeValue.
        ParcelUtils.writeEnum(dest, type);
        for (FieldKey key : FieldKey.values()) {
            if (hasProperty(key)) {
                switch (key.getDataType()) {
                    case String:
                    case Integer:
                    case Double:
                    case Boolean:
                        dest.writeValue(getRaw(key));
                        break;
                    case DoubleString:
                        dest.writeSerializable(getRaw(key));
                        break;
                }
            }
        }
    }
}
