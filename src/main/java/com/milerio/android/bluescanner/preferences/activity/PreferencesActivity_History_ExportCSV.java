/*
 * Edits the CSV export file extension. onPreferenceChange rejects empty or dots-only input with a
 * toast and otherwise updates the summary. While the screen is resumed, a shared-preferences
 * listener normalizes the saved value by stripping leading dots and sanitizing it as a file name,
 * then writes it back if it differs. The change listener runs before the save and the shared
 * listener after it, so a rewrite triggers the shared listener once more; that second pass finds
 * the value unchanged and stops.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.camera.MiscUtils;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_History_ExportCSV extends CommonPreferences implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener, 
		SharedPreferences.OnSharedPreferenceChangeListener {

	public final AppConfiguration appSettings = AppConfiguration.getInstance();

	public PreferencesActivity_History_ExportCSV() {
		super(R.xml.preferences_history_export_csv);
	}

    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        Preference extensionPreference = bindPreference(prefscreen, ScannerPreferences.HISTORY_EXPORT_CSV_FILE_EXTENSION, false, this, true, this, true);
        if (extensionPreference != null) {
            // Replays the stored extension, with the string resource as its default, to set the
            // initial summary.
            onPreferenceChange(extensionPreference, appSettings.prefs.getString(R.string.bluescanner_preferences_HISTORY_EXPORT_CSV_FILE_EXTENSION, ScannerPreferences.HISTORY_EXPORT_CSV_FILE_EXTENSION));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        String key = pref.getKey();
		if (ScannerPreferences.HISTORY_EXPORT_CSV_FILE_EXTENSION.equals(key)) {
            boolean valid = true;
            // For example, "" and "..." are rejected here, while ".csv" passes and is later
            // stripped to "csv" before sanitizing.
            if (TextUtils.isEmpty((String) value) || ((String) value).replaceAll("\\.", "").isEmpty()) {
                Toast.makeText(this, getString(R.string.stdio_preferences_toast_text_empty), Toast.LENGTH_SHORT).show();
                valid = false;
            }
            if (valid) {
                pref.setSummary(getString(R.string.bluescanner_preferences_history_export_csv_extension_summary, value));
            }
            // Returning false keeps the old extension stored.
            return valid;
		} else {
		    super.onPreferenceChange(pref, value);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Unregisters in onPause, paired with registering in onResume, so the normalizer only runs
		// while the screen is visible.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (ScannerPreferences.HISTORY_EXPORT_CSV_FILE_EXTENSION.equals(key)) {
            EditTextPreference extension = (EditTextPreference) findPreference(key);
            String text = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(text)) {
                // strip leading dots
                String stripped = text;
                // Removes every leading dot, so "..txt" becomes "txt"; dots after the first other
                // character stay.
                while (!stripped.isEmpty() && stripped.charAt(0) == '.') {
                    stripped = stripped.substring(1);
                }
                String prepared = MiscUtils.sanitizeFileName(stripped);
                // Writes back only on a difference; setText saves the value again without going
                // through onPreferenceChange, so its validation does not run on the rewritten
                // text.
                if (!text.equals(prepared)) {
                    extension.setText(prepared);
                    extension.setSummary(getString(R.string.bluescanner_preferences_history_export_csv_extension_summary, prepared));
                }
            }
        }
    }
}
