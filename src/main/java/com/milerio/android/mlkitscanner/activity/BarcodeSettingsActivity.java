package com.milerio.android.mlkitscanner.activity;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import app.mlkit.SelectMode;
import q3.q_2;

/**
 * Settings screen for the ML Kit scanner. Every preference here is defined in
 * mlkit_root_preferences.
 */
public class BarcodeSettingsActivity extends TPreferencesActivity {

    @Override
    public final q_2 createPreferenceFragment() {
        return new BarcodeSettingsFragment();
    }

    public static class BarcodeSettingsFragment extends q_2 {

        @Override
        public final void s0(String rootKey) {

            t0(R.xml.mlkit_root_preferences, rootKey);

            // Any lookup may give null, and each block below skips a preference that is absent.
            EditTextPreference prefEditTextPrefix = (EditTextPreference) r0("mlkit_data_prefix");
            EditTextPreference prefEditTextSuffix = (EditTextPreference) r0("mlkit_data_suffix");
            ListPreference prefSelectMode = (ListPreference) r0("mlkit_select_mode");

            SeekBarPreference prefSeekBarSingleResultConfirmationTime = (SeekBarPreference) r0("mlkit_singleresult_auto_confirmation_time");


            // Built with the same format string as in PrefixChangeListener, so the text reads the
            // same before and after an edit.
            if (prefEditTextPrefix != null) {
                prefEditTextPrefix.x(
                        z(R.string.mlkit_preference_data_prefix_summary, prefEditTextPrefix.M0));
                prefEditTextPrefix.Q = new PrefixChangeListener(this, prefEditTextPrefix);
            }

            if (prefEditTextSuffix != null) {
                prefEditTextSuffix.x(
                        z(R.string.mlkit_preference_data_suffix_summary, prefEditTextSuffix.M0));
                prefEditTextSuffix.Q = new SuffixChangeListener(this,prefEditTextSuffix);
            }

            if (prefSeekBarSingleResultConfirmationTime != null) {
                prefSeekBarSingleResultConfirmationTime.x(
                        x(R.string.mlkit_preference_singleresult_auto_confirmation_time_summary)
                        + " ("
                        + prefSeekBarSingleResultConfirmationTime.G0
                        + "ms)");

                prefSeekBarSingleResultConfirmationTime.Q = new TimeChangeListener(this, prefSeekBarSingleResultConfirmationTime);

                // The seek bar is tied to the select mode only when both are present. Mode values
                // are compared with SelectMode enum names, so list entry values must match those
                // names exactly.
                if (prefSelectMode != null) {
                    //Initial state follows the currently selected mode
                    boolean auto = prefSelectMode.O0.equals(SelectMode.AUTO.name());

                    prefSeekBarSingleResultConfirmationTime.v(auto);

                    //Follow later changes of the selected mode
                    prefSelectMode.Q = new AutoModeChangeListener(prefSeekBarSingleResultConfirmationTime);
                }
            }
        }
    }

}
