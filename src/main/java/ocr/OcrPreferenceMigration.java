/*
 * Upgrades the mlkitocr preference set to version 2 by replacing the old numeric newline-character
 * setting with a literal line-separator string. onUpgrade does this on SharedPreferences through
 * the store's editor; onImportLegacy does it on a legacy Properties set held by a Dispatcher. Both
 * map code "0" to an empty string, "1" to a newline and "2" to a space, and any other code keeps
 * the default separator from resources. The old key is then removed.
 */
package ocr;

import android.content.Context;
import android.content.SharedPreferences;

import app.cf.CounterPair;

import com.milerio.android.bluescanner.TApplicationBase;

import app.prefs.PrefType;
import app.prefs.PreferenceFilterBase;

import app.scan4.Dispatcher;

import app.prefs.PreferenceStore;

import java.util.Properties;

public final class OcrPreferenceMigration extends PreferenceFilterBase {


    public OcrPreferenceMigration(TApplicationBase tApplicationBase, CounterPair[] counterPairs) {
        super(tApplicationBase, counterPairs);
    }

    @Override
    public final int getVersion() {
        // Both migration methods compare oldVersion with this 2, and only stored versions below it
        // are rewritten.
        return 2;
    }

    @Override
    public final void onUpgrade(int oldVersion, PreferenceStore preferenceStore) {
        Context     context         = (Context) preferenceStore.context;
        if (oldVersion < 2) {
            SharedPreferences sharedPreferences = (SharedPreferences) preferenceStore.preferences;

            // Only stores that still hold the old key are touched, so once that key is removed a
            // repeated upgrade changes nothing.
            if (sharedPreferences.contains("mlkitocr_newline_character")) {
                CounterPair mlkitocrNewlineCharacterSetting = new CounterPair("mlkitocr_newline_character", PrefType.STRING, 0, 3);
                CounterPair mlkitocrLineSeparatorSetting = new CounterPair("mlkitocr_line_separator", PrefType.STRING, 0, 3);
                String s = context.getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_line_separator);
                String oldValue = (String) mlkitocrNewlineCharacterSetting.readValue(sharedPreferences, null);
                SharedPreferences.Editor editor = preferenceStore.getEditor();
                // 48, 49 and 50 are the hash codes of "0", "1" and "2", and equals confirms the
                // match; for example, old value "1" hashes to 49 and yields a newline.
                switch (oldValue.hashCode()) {
                    case 48:
                        if (oldValue.equals("0")) {
                            s = "";
                        }
                        break;
                    case 49:
                        if (oldValue.equals("1")) {
                            s = "\n";
                        }
                        break;
                    case 50:
                        if (oldValue.equals("2")) {
                            s = " ";
                        }
                        break;
                }
                // The new key is written before the old one is removed, both through the store's
                // editor; nothing here commits or applies that editor.
                mlkitocrLineSeparatorSetting.writeValue(editor, s);
                preferenceStore.getEditor().remove("mlkitocr_newline_character");
            }
        }
    }

    @Override
    public final String getName() {
        return "mlkitocr";
    }


    @Override
    public final void onImportLegacy(Context context, int oldVersion, Dispatcher dispatcher) {
        if (oldVersion < 2) {
            // dispatcher.target serves as the legacy Properties, keyed the same way as the
            // preferences.
            Properties properties = (Properties) dispatcher.target;

            if (properties.containsKey("mlkitocr_newline_character")) {
                try {
                    String s = context.getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_line_separator);
                    String typedValueCharSequence = (String) dispatcher.readTypedValue("mlkitocr_newline_character");
                    PrefType type = PrefType.STRING;
                    switch (typedValueCharSequence.hashCode()) {
                        case 48:
                            if (typedValueCharSequence.equals("0")) {
                                s = "";
                            }
                            break;
                        case 49:
                            if (typedValueCharSequence.equals("1")) {
                                s = "\n";
                            }
                            break;
                        case 50:

                            if (typedValueCharSequence.equals("2")) {
                                s = " ";
                            }
                            break;
                    }
                    // The chosen separator is encoded back as a STRING typed value before it
                    // replaces the old entry.
                    properties.setProperty("mlkitocr_line_separator", Dispatcher.encodeTypedValue(type, s));
                    // Removal is the last step, so after an exception above the old key stays in
                    // place.
                    properties.remove("mlkitocr_newline_character");
                } catch (Exception e) {
                    // a failed migration is ignored
                }
            }
        }
    }
}
