/*
 * Sets a data prefix on the settings screens of three camera scanners: the ZXing, ML Kit barcode
 * and ML Kit text ones. It then checks that each scanner's settings read that prefix back. Screens
 * built on androidx preferences go through type(); the ZXing screen uses the deprecated framework
 * preferences, so its change listener is called directly.
 */
package scanwrapper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.mlkit.BarcodeSettings;

import com.milerio.android.mlkitocrscanner.activity.OCRSettingsActivity;
import com.milerio.android.mlkitscanner.activity.BarcodeSettingsActivity;
import com.milerio.android.zxing.activity.CaptureActivityV2;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

import ocr.OcrSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each camera scanner's settings screen: a data prefix typed there is the one the scanner reads
 * when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerSettingsScreensTest {

    /** Types the value into the screen's text preference, as its dialog does. */
    private static void type(FragmentActivity screen, String key, String value) {
        // The screen's first fragment is expected to be its preference fragment.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
        EditTextPreference preference = fragment.findPreference(key);
        // As the dialog does, the value is stored only when the change listener accepts it.
        if (preference.callChangeListener(value)) {
            preference.setText(value);
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void prefixTypedOnEachSettingsScreenReachesItsScanner() {
        Application app = RuntimeEnvironment.getApplication();

        CameraScannerInternalExtendedPreferences zxing =
                Robolectric.buildActivity(CameraScannerInternalExtendedPreferences.class).setup().get();
        android.preference.EditTextPreference zxingPrefix =
                (android.preference.EditTextPreference) zxing.findPreference("ZXING_DATA_PREFIX");
        // A missing listener counts as acceptance, as the framework's own callChangeListener
        // treats it.
        if (zxingPrefix.getOnPreferenceChangeListener() == null
                || zxingPrefix.getOnPreferenceChangeListener().onPreferenceChange(zxingPrefix, "Z-")) {
            zxingPrefix.setText("Z-");
        }
        // Creating the capture activity is enough for it to load its settings, including the
        // prefix just stored.
        assertEquals("Z-", Robolectric.buildActivity(CaptureActivityV2.class).create().get().settings.dataPrefix);

        BarcodeSettingsActivity mlkit = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        type(mlkit, "mlkit_data_prefix", "M-");
        assertEquals("M-", BarcodeSettings.load(app).dataPrefix);

        OCRSettingsActivity ocr = Robolectric.buildActivity(OCRSettingsActivity.class).setup().get();
        type(ocr, "mlkitocr_data_prefix", "T-");
        // The text scanner's data prefix is read back as scriptPrefix.
        assertEquals("T-", OcrSettings.load(ocr).scriptPrefix);
    }
}
