/*
 * Shows the preferences that control how the server response is displayed after a scan.
 * onPreferencesReady binds each preference and then passes the stored value through
 * onPreferenceChange, which fills in the summaries and the enabled states when the screen opens.
 * After that, onPreferenceChange validates each edit and updates the summaries again. The
 * show-response mode also turns the four dependent timing and history options on or off.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.UploadPolicy;
import app.config.AppConfiguration;
import app.config.ScannerPreferences;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

import app.prefs.PreferenceStore;

import app.util.EnumResolver;

public class PreferencesActivity_Response extends CommonPreferences {

    // ------------------------------------------------------------------------

    public final AppConfiguration settings = AppConfiguration.getInstance();

    /**
     * These four fields are switched on or off together by the show-response mode; each stays null
     * if its key is not on the screen.
     */
    public Preference historyPreference;
    public Preference historyNotAfterPreference;
    public Preference disallowCloseForPreference;
    public Preference showResponseForPreference;

    // ------------------------------------------------------------------------

    public PreferencesActivity_Response() {
        super(R.xml.preferences_response);
    }

    // ------------------------------------------------------------------------

    @Override
    public final void onPreferencesReady(PreferenceScreen root) {

        PreferenceStore store = settings.prefs;

        // The dependent preferences are bound before the mode selector below, so its first
        // onPreferenceChange call finds these fields already set.
        historyPreference = bindPreference(root, ScannerPreferences.RESPONSE_CUSTOM_DISPLAY, false, this, true, this, true);

        historyNotAfterPreference = bindPreference(root, ScannerPreferences.HISTORY_RESPONSE_NOT_AFTER_S, false, this, true, this, true);
        // Replaying the current value sets the summary at startup; the return value (accept or
        // reject) is ignored here.
        onPreferenceChange(historyNotAfterPreference, store.getPreferenceValue(R.integer.bluescanner_preferences_HISTORY_RESPONSE_NOT_AFTER_S, ScannerPreferences.HISTORY_RESPONSE_NOT_AFTER_S));

        showResponseForPreference = bindPreference(root, ScannerPreferences.SHOW_RESPONSE_FOR_S, false, this, true, this, true);
        onPreferenceChange(showResponseForPreference, store.getPreferenceValue(R.integer.bluescanner_preferences_SHOW_RESPONSE_FOR_S, ScannerPreferences.SHOW_RESPONSE_FOR_S));

        disallowCloseForPreference = bindPreference(root, ScannerPreferences.DISALLOW_CLOSE_FOR_S, false, this, true, this, true);
        onPreferenceChange(disallowCloseForPreference, store.getPreferenceValue(R.integer.bluescanner_preferences_DISALLOW_CLOSE_FOR_S, ScannerPreferences.DISALLOW_CLOSE_FOR_S));

        Preference responsePreference = bindPreference(root, ScannerPreferences.SHOW_RESPONSE_SELECT, false, this, true, this, false);
        if (responsePreference != null) {
            // Runs the mode logic once at startup, so the dependent options start out enabled or
            // disabled to match the saved mode.
            onPreferenceChange(responsePreference, store.getStringPreference(
                R.string.bluescanner_preferences_show_response_select_entryValues_default, ScannerPreferences.SHOW_RESPONSE_SELECT));
        }

        bindPreference(root, ScannerPreferences.HISTORY_RESPONSE_CHARSET, false, this, true, this, true);

    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {

        // The preference key decides which branch handles the change; keys not handled here go to
        // the base class.
        String key = preference.getKey();
        boolean afterScan = true;
        int stringId;

        if (ScannerPreferences.SHOW_RESPONSE_SELECT.equals(key)) {

            // Enable options for mode not 'never'
            String selected = (newValue != null ? newValue.toString() : "");
            UploadPolicy mode = EnumResolver.parseEnum(UploadPolicy.class, selected, UploadPolicy.ON_ERROR);

            // For example, NEVER sets the "never" summary and makes afterScan false, so all four
            // dependent options are greyed out. ON_ERROR and every other mode leave afterScan
            // true.
            switch (mode) {

                case NEVER:
                    stringId = R.string.bluescanner_preferences_show_response_select_summary_never;
                    afterScan = false;
                    break;

                case ON_ERROR:
                    stringId = R.string.bluescanner_preferences_show_response_select_summary_on_error;
                    break;

                default:
                    stringId = R.string.bluescanner_preferences_show_response_select_summary_always;
                    break;

            }
            preference.setSummary(stringId);

            if (historyPreference != null) {
                historyPreference.setEnabled(afterScan);
            }
            if (historyNotAfterPreference != null) {
                historyNotAfterPreference.setEnabled(afterScan);
            }
            if (disallowCloseForPreference != null) {
                disallowCloseForPreference.setEnabled(afterScan);
            }
            if (showResponseForPreference != null) {
                showResponseForPreference.setEnabled(afterScan);
            }

        } else if (ScannerPreferences.HISTORY_RESPONSE_NOT_AFTER_S.equals(key)) {

            // A value refused by validateNonZero is rejected, which keeps both the old value and
            // the old summary.
            if (!validateNonZero(newValue)) {
                return false;
            }
            // The raw new value is put into the summary format; for example, 30 appears as the
            // number in the summary text.
            preference.setSummary(getString(R.string.bluescanner_preferences_history_response_not_after_summary, newValue));

        } else if (ScannerPreferences.SHOW_RESPONSE_FOR_S.equals(key)) {

            // This option and the disallow-close option only need a non-empty value, unlike the
            // history limit, which must be non-zero.
            if (!validateNotEmpty(newValue)) {
                return false;
            }
            preference.setSummary(getString(R.string.bluescanner_preferences_show_response_for_summary, newValue));

        } else if (ScannerPreferences.DISALLOW_CLOSE_FOR_S.equals(key)) {

            if (!validateNotEmpty(newValue)) {
                return false;
            }
            preference.setSummary(getString(R.string.bluescanner_preferences_disallow_close_for_summary, newValue));

        } else {

            super.onPreferenceChange(preference, newValue);
        }

        // Every branch that gets this far accepts the change, including the one for the mode
        // selector.
        return true;
    }

}
