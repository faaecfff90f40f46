/*
 * Connects the NFC reader to the scanner module base class. It reports the module name, builds the
 * intent that opens the reader screen with optional parameters, and builds the intent for the
 * settings screen. It also builds the controller that holds one default entry for each NFC
 * preference. The name "nfcscanner" is the same text that, followed by an underscore, prefixes
 * every key in NfcScannerPreferenceKeys. The controller table pairs each of those keys with its
 * stored type and with the resource that supplies its default value.
 */
package app.nfc.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.cf.CounterPair;
import app.prefs.PreferenceFilter;
import app.prefs.PrefType;
import app.scan3.ScannerModuleBase;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.nfcscanner.activity.NFCReaderActivity;
import com.milerio.android.nfcscanner.activity.NFCScannerSettingsActivity;

/**
 * The NFC scanner plugin. Provides the intents and the preference defaults of the NFC scanner module.
 */
public final class NfcScannerPlugin extends ScannerModuleBase
{
    //region Static Members

    public static final Logger logger = LoggerProvider.getLogger("nfcs:NFCScanner");

    //endregion

    //region Overrides of ScannerModuleBase

    @Override
    public final String getModuleName()
    {
        // The returned text equals the key prefix in NfcScannerPreferenceKeys without its trailing
        // underscore, so the module name and the prefix are meant to change together.
        return "nfcscanner";
    }

    @Override
    public final Intent createIntent(Context context, Bundle parameters)
    {
        // The intent names NFCReaderActivity directly, so no intent resolution is involved in
        // choosing the target screen.
        Intent intent = new Intent(context, NFCReaderActivity.class);

        // A null bundle is accepted. The intent is then returned with no "PARAMETERS" extra at
        // all, so the reader screen sees the extra missing rather than empty.
        if (parameters != null)
        {
            // The whole bundle goes in under the single key "PARAMETERS", and the reader screen
            // must use that exact name to read it back.
            intent.putExtra("PARAMETERS", parameters);
        }

        return intent;
    }

    @Override
    public final Intent createPreferencesIntent(PreferencesActivity activity)
    {
        // An explicit intent for the settings screen, built with the calling preferences activity
        // as its context.
        return new Intent(activity, NFCScannerSettingsActivity.class);
    }

    @Override
    public final PreferenceFilter createController(TApplicationBase context)
    {
        // Each CounterPair lists a preference key, its stored type, the resource id of its
        // default, and the value 3, which is the same for every entry. Type and resource kind line
        // up throughout: BOOLEAN keys use R.bool, STRING keys use R.string, and STRING_SET keys
        // such as TECHNOLOGIES use R.array. A new entry keeps that pattern so its default comes
        // from a resource of the matching kind.
        return new NfcSettingsUpgrader(
                context,
                new CounterPair[] {

                // Technologies
                new CounterPair(NfcScannerPreferenceKeys.TECHNOLOGIES, PrefType.STRING_SET, R.array.nfcscanner_preferences_technologies_entryValues, 3),

                // TagID / UID
                new CounterPair(NfcScannerPreferenceKeys.TAGID_READ_ENABLED, PrefType.BOOLEAN, R.bool.nfcscanner_default_tagid_read_enabled, 3),
                new CounterPair(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED, PrefType.STRING_SET, R.array.nfcscanner_default_tagid_output_reversed, 3),
                new CounterPair(NfcScannerPreferenceKeys.TAGID_OUTPUT_FORMAT, PrefType.STRING, R.string.nfcscanner_default_tagid_output_format, 3),
                new CounterPair(NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_SEPARATOR, PrefType.STRING, R.string.nfcscanner_default_tagid_output_hexSeparator, 3),
                new CounterPair(NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_LOWERCASE, PrefType.BOOLEAN, R.bool.nfcscanner_default_tagid_output_hexLowercase, 3),

                // NDEF
                new CounterPair(NfcScannerPreferenceKeys.NDEF_READ_ENABLED, PrefType.BOOLEAN, R.bool.nfcscanner_default_ndef_read_enabled, 3),
                new CounterPair(NfcScannerPreferenceKeys.NDEF_RECORD_TYPE_TEXT_ENABLED, PrefType.BOOLEAN, R.bool.nfcscanner_default_ndef_recordType_text_enabled, 3),
                new CounterPair(NfcScannerPreferenceKeys.NDEF_RECORD_TYPE_URI_ENABLED, PrefType.BOOLEAN, R.bool.nfcscanner_default_ndef_recordType_uri_enabled, 3),
                new CounterPair(NfcScannerPreferenceKeys.NDEF_OUTPUT_RECORD_SEPARATOR, PrefType.STRING, R.string.nfcscanner_default_ndef_output_recordSeparator, 3),

                // NFC-V
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_READ_ENABLED, PrefType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_read_enabled, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_START, PrefType.STRING, R.string.nfcscanner_default_nfc_v_dataBlock_start, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_LENGTH, PrefType.STRING, R.string.nfcscanner_default_nfc_v_dataBlock_length, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_ADDRESS_FLAG, PrefType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_addressFlag, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_OPTION_FLAG, PrefType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_optionFlag, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_MULTI_BLOCK_READ, PrefType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_multiBlockRead, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_OUTPUT_REVERSED, PrefType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_output_reversed, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_OUTPUT_FORMAT, PrefType.STRING, R.string.nfcscanner_default_nfc_v_output_format, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_SEPARATOR, PrefType.STRING, R.string.nfcscanner_default_nfc_v_output_hexSeparator, 3),
                new CounterPair(NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_LOWERCASE, PrefType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_output_hexLowercase, 3),

                // Data format
                new CounterPair(NfcScannerPreferenceKeys.DATA_PREFIX, PrefType.STRING, R.string.nfcscanner_default_data_prefix, 3),
                new CounterPair(NfcScannerPreferenceKeys.DATA_SUFFIX, PrefType.STRING, R.string.nfcscanner_default_data_suffix, 3),

                // Additional Settings
                new CounterPair(NfcScannerPreferenceKeys.UI_VIBRATE, PrefType.STRING, R.string.nfcscanner_default_ui_vibrate, 3),
                new CounterPair(NfcScannerPreferenceKeys.UI_CONFIRM_NEEDED, PrefType.BOOLEAN, R.bool.nfcscanner_default_ui_confirmNeeded, 3),
                new CounterPair(NfcScannerPreferenceKeys.UI_SHOW_DETAILS, PrefType.BOOLEAN, R.bool.nfcscanner_default_ui_showDetails, 3)});
    }

    //endregion
}
