/*
 * Connects the ML Kit OCR scanner to the ScannerModuleBase framework. The module is named
 * mlkitocrscanner; it builds intents for the scanner and settings activities and supplies the
 * preference controller. createController lists every OCR preference with its key, type and
 * resource default, and passes the list to OcrPreferenceMigration, which also upgrades older
 * stored values.
 */
package ocr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.cf.CounterPair;

import app.logging.LoggerProvider;

import app.prefs.PrefType;
import app.prefs.PreferenceFilter;

import app.scan3.ScannerModuleBase;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.activity.OCRSettingsActivity;

public final class OcrScannerModule extends ScannerModuleBase {

    static {
        LoggerProvider.getLogger("mlk:ocr:OCRScanner");
    }

    @Override
    public final Intent createPreferencesIntent(PreferencesActivity preferencesActivity) {
        return new Intent(preferencesActivity, OCRSettingsActivity.class);
    }

    @Override
    public final Intent createIntent(Context context, Bundle bundle) {
        Intent  intent = new Intent(context, OCRScannerActivity.class);

        // Scan parameters travel as a nested Bundle under PARAMETERS; a null bundle adds no extra
        // at all.
        if (bundle != null) {
            intent.putExtra("PARAMETERS", bundle);
        }
        return intent;
    }

    @Override
    public final String getModuleName() {
        return "mlkitocrscanner";
    }

    @Override
    public final PreferenceFilter createController(TApplicationBase tApplicationBase) {
        // Seven preferences, each with key, type, default resource and the same trailing 3. They
        // are the seven keys OcrSettings.load reads, and mlkitocr_line_separator is the key the
        // migration writes.
        CounterPair[] preferenceMappings = {new CounterPair("mlkitocr_script_model", PrefType.STRING, com.milerio.android.bluescanner.office.R.string.mlkitocr_default_script_model, 3), new CounterPair("mlkitocr_data_prefix", PrefType.STRING, com.milerio.android.bluescanner.office.R.string.mlkitocr_default_data_prefix, 3), new CounterPair("mlkitocr_data_suffix", PrefType.STRING, com.milerio.android.bluescanner.office.R.string.mlkitocr_default_data_suffix, 3), new CounterPair("mlkitocr_orientation", PrefType.STRING, com.milerio.android.bluescanner.office.R.string.mlkitocr_default_orientation, 3), new CounterPair("mlkitocr_target_resolution", PrefType.STRING, com.milerio.android.bluescanner.office.R.string.mlkitocr_default_target_resolution, 3), new CounterPair("mlkitocr_torch_at_start", PrefType.BOOLEAN, com.milerio.android.bluescanner.office.R.bool.mlkitocr_default_torch_at_start, 3), new CounterPair("mlkitocr_line_separator", PrefType.STRING, com.milerio.android.bluescanner.office.R.string.mlkitocr_default_line_separator, 3)};

        return new OcrPreferenceMigration(tApplicationBase, preferenceMappings);
    }
}
