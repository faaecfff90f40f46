/*
 * Defines the string keys under which NFC scanner settings are stored. Each key is built as
 * "nfcscanner_" followed by the field's own name; for example, TECHNOLOGIES holds
 * "nfcscanner_TECHNOLOGIES". The prefix is the module name returned by
 * NfcScannerPlugin.getModuleName plus an underscore. The plugin's controller table refers to these
 * fields when it registers defaults. The class is abstract and has only static constants, so it is
 * not instantiated directly.
 */
package app.nfc.settings;

/**
 * Provides the preference keys for the NFC scanner plugin.
 * The keys are prefixed with the module name with an underscore character.
 */
public abstract class NfcScannerPreferenceKeys
{
    //region Static Members
    
    public static final String PAGE_TAGID_PREFERENCES = "nfcscanner_".concat("PAGE_TAGID_PREFERENCES");
    /**
     * Each value comes from a call to concat, so none of these fields is a compile-time constant.
     * Other classes read them at run time instead of inlining them, and they cannot serve as
     * switch case labels.
     */
    public static final String PAGE_NDEF_PREFERENCES = "nfcscanner_".concat("PAGE_NDEF_PREFERENCES");
    public static final String PAGE_NFC_V_PREFERENCES = "nfcscanner_".concat("PAGE_NFC_V_PREFERENCES");

    /**
     * Keys are matched as whole strings. Editing a literal here changes the key itself, while
     * renaming only the field leaves the stored key text unchanged.
     */
    public static final String TECHNOLOGIES = "nfcscanner_".concat("TECHNOLOGIES");
    public static final String DATA_PREFIX = "nfcscanner_".concat("DATA_PREFIX");
    public static final String DATA_SUFFIX = "nfcscanner_".concat("DATA_SUFFIX");

    /**
     * The plugin registers TAGID_OUTPUT_REVERSED as a STRING_SET with an array default. The format
     * and separator keys of this group are registered as STRING, and the read-enabled and
     * lowercase keys as BOOLEAN.
     */
    public static final String TAGID_READ_ENABLED = "nfcscanner_".concat("TAGID_READ_ENABLED");
    public static final String TAGID_OUTPUT_REVERSED = "nfcscanner_".concat("TAGID_OUTPUT_REVERSED");
    public static final String TAGID_OUTPUT_FORMAT = "nfcscanner_".concat("TAGID_OUTPUT_FORMAT");
    public static final String TAGID_OUTPUT_HEX_SEPARATOR = "nfcscanner_".concat("TAGID_OUTPUT_HEX_SEPARATOR");
    public static final String TAGID_OUTPUT_HEX_LOWERCASE = "nfcscanner_".concat("TAGID_OUTPUT_HEX_LOWERCASE");

    /**
     * The enabled flags for NDEF reading and for the text and URI record types are registered as
     * BOOLEAN, and the record separator as STRING.
     */
    public static final String NDEF_READ_ENABLED = "nfcscanner_".concat("NDEF_READ_ENABLED");
    public static final String NDEF_READ_PRIORITIZED = "nfcscanner_".concat("NDEF_READ_PRIORITIZED");
    public static final String NDEF_RECORD_TYPE_TEXT_ENABLED = "nfcscanner_".concat("NDEF_RECORD_TYPE_TEXT_ENABLED");
    public static final String NDEF_RECORD_TYPE_URI_ENABLED = "nfcscanner_".concat("NDEF_RECORD_TYPE_URI_ENABLED");
    public static final String NDEF_OUTPUT_RECORD_SEPARATOR = "nfcscanner_".concat("NDEF_OUTPUT_RECORD_SEPARATOR");

    /**
     * NFC_V_DATA_BLOCK_START and NFC_V_DATA_BLOCK_LENGTH are registered as STRING preferences with
     * string defaults, so their values are held as text rather than as numbers.
     */
    public static final String NFC_V_READ_ENABLED = "nfcscanner_".concat("NFC_V_READ_ENABLED");
    public static final String NFC_V_DATA_BLOCK_START = "nfcscanner_".concat("NFC_V_DATA_BLOCK_START");
    public static final String NFC_V_DATA_BLOCK_LENGTH = "nfcscanner_".concat("NFC_V_DATA_BLOCK_LENGTH");
    public static final String NFC_V_ADDRESS_FLAG = "nfcscanner_".concat("NFC_V_ADDRESS_FLAG");
    public static final String NFC_V_OPTION_FLAG = "nfcscanner_".concat("NFC_V_OPTION_FLAG");
    public static final String NFC_V_MULTI_BLOCK_READ = "nfcscanner_".concat("NFC_V_MULTI_BLOCK_READ");
    public static final String NFC_V_OUTPUT_REVERSED = "nfcscanner_".concat("NFC_V_OUTPUT_REVERSED");
    public static final String NFC_V_OUTPUT_FORMAT = "nfcscanner_".concat("NFC_V_OUTPUT_FORMAT");
    public static final String NFC_V_OUTPUT_HEX_SEPARATOR = "nfcscanner_".concat("NFC_V_OUTPUT_HEX_SEPARATOR");
    public static final String NFC_V_OUTPUT_HEX_LOWERCASE = "nfcscanner_".concat("NFC_V_OUTPUT_HEX_LOWERCASE");

    /**
     * The plugin registers UI_VIBRATE as a STRING, and UI_CONFIRM_NEEDED and UI_SHOW_DETAILS as
     * BOOLEAN.
     */
    public static final String UI_VIBRATE = "nfcscanner_".concat("UI_VIBRATE");
    public static final String UI_CONFIRM_NEEDED = "nfcscanner_".concat("UI_CONFIRM_NEEDED");
    public static final String UI_SHOW_DETAILS = "nfcscanner_".concat("UI_SHOW_DETAILS");

    public static final String NFC_VIBRATE = "nfcscanner_".concat("NFC_VIBRATE");
    public static final String NFC_V_ENABLED = "nfcscanner_".concat("NFC_V_ENABLED");
    public static final String NFC_V_CONFIRM_NEEDED = "nfcscanner_".concat("NFC_V_CONFIRM_NEEDED");
    public static final String NFC_V_GROUP_HEX = "nfcscanner_".concat("NFC_V_GROUP_HEX");
    public static final String NFC_V_SEND_UID = "nfcscanner_".concat("NFC_V_SEND_UID");
    public static final String NFC_V_REVERSE_UID = "nfcscanner_".concat("NFC_V_REVERSE_UID");
    public static final String NFC_V_DATA_ENABLED = "nfcscanner_".concat("NFC_V_DATA_ENABLED");
    public static final String NFC_V_REVERSE_USER_DATA = "nfcscanner_".concat("NFC_V_REVERSE_USER_DATA");

    public static final String NFC_OTHER_ENABLED = "nfcscanner_".concat("NFC_OTHER_ENABLED");
    public static final String NFC_OTHER_CONFIRM_NEEDED = "nfcscanner_".concat("NFC_OTHER_CONFIRM_NEEDED");
    public static final String NFC_OTHER_GROUP_HEX = "nfcscanner_".concat("NFC_OTHER_GROUP_HEX");
    public static final String NFC_OTHER_SEND_TAGID = "nfcscanner_".concat("NFC_OTHER_SEND_TAGID");
    public static final String NFC_OTHER_REVERSE_TAGID = "nfcscanner_".concat("NFC_OTHER_REVERSE_TAGID");

    //endregion
}
