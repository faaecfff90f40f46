/*
 * Builds the root settings page and keeps its summaries and navigation links current. While
 * resumed, the fragment listens for shared preference changes and passes each key to
 * refreshSummaries. onResume also calls it with a null key to rebuild every summary.
 * refreshSummaries reads the technologies and the three read-enabled flags, then updates only the
 * entries that match the key. It sets the summary text and attaches click listeners that open the
 * TagID, NDEF and NFC-V sub pages, plus change listeners that refresh the prefix and suffix
 * summaries.
 */
package com.milerio.android.nfcscanner.activity;

import app.nfc.settings.NfcScannerPreferenceKeys;
import app.nfc.settings.NfcSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import java.util.AbstractCollection;

import com.milerio.androidx.preference.PreferenceFragmentBase;

/**
 * This class is the Android Activity, that displays the the "Settings" page.
 */
public class NFCScannerSettingsActivity extends TPreferencesActivity {

    /**
     * {@inheritDoc}
     * 
     * @see TPreferencesActivity#createPreferenceFragment()
     */
    @Override
    public final PreferenceFragmentBase createPreferenceFragment() {
        // The activity only supplies this fragment; all page behaviour lives in SettingsFragment.
        return new SettingsFragment();
    }

    // ----------------------------------
    // === Settings Preferences Fragment ===
    // ----------------------------------

    /**
     * This class is the Android Preferences fragment, used to display the "Settings" page.
     */
    public static class SettingsFragment extends PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {

        // ----------------------------------
        // === SettingsFragment Lifecycle methods ===
        // ----------------------------------

        @Override
        public final void onPause() {
            super.onPause();
            // This pairs with the registration in onResume, so change callbacks arrive only while
            // the fragment is resumed.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public final void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Sub pages opened from here pause this fragment, so flags changed there arrive only
            // through this full refresh on return.
            refreshSummaries(null);
        }

        @Override
        public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // The key is forwarded as is; refreshSummaries matches it against each entry it
            // manages.
            refreshSummaries(key);
        }

        @Override
        public final void onCreatePreferences(final String rootKey) {
            setPreferencesFromResource(R.xml.nfc_preferences_root, rootKey);
        }
        
        /**
         * A null key rebuilds all summaries. All values below are read on every call, even when
         * the key selects a single entry. When getContext() returns null, nothing happens.
         */
        public final void refreshSummaries(final String key) {
            final Context context = getContext();
            if (context != null) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The collection is read before the key checks, so its cost is paid even when the
                // key selects another entry.
                final AbstractCollection technologies = NfcSettings.readTechnologies(context, sharedPreferences);
                final boolean isTagIdReadEnabled = sharedPreferences.getBoolean(NfcScannerPreferenceKeys.TAGID_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_tagid_read_enabled));
                final boolean isNdefReadEnabled = sharedPreferences.getBoolean(NfcScannerPreferenceKeys.NDEF_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_ndef_read_enabled));                
                final boolean isNfcVReadEnabled = sharedPreferences.getBoolean(NfcScannerPreferenceKeys.NFC_V_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_read_enabled));
                
                // A changed read-enabled flag does not match these page keys, so the page
                // summaries are updated only on a null-key refresh.
                final Preference pageTagIdPreferences = findPreference(NfcScannerPreferenceKeys.PAGE_TAGID_PREFERENCES);
                final Preference pageNdefPreferences = findPreference(NfcScannerPreferenceKeys.PAGE_NDEF_PREFERENCES);
                final Preference pageNfcVPreferences = findPreference(NfcScannerPreferenceKeys.PAGE_NFC_V_PREFERENCES);
                
                // Data prefix and suffix
                final EditTextPreference dataPrefix = (EditTextPreference)findPreference(NfcScannerPreferenceKeys.DATA_PREFIX);
                final EditTextPreference dataSuffix = (EditTextPreference)findPreference(NfcScannerPreferenceKeys.DATA_SUFFIX);

                // Technologies summary
                if (key == null || key.equals(NfcScannerPreferenceKeys.TECHNOLOGIES)) {
                    // If the technologies entry is missing from the loaded XML, its summary is
                    // skipped.
                    final Preference preference = findPreference(NfcScannerPreferenceKeys.TECHNOLOGIES);
                    if (preference != null) {
                        // An empty collection gets the dedicated none text instead of an empty
                        // joined list.
                        if (technologies.isEmpty()) {
                            preference.setSummary(getString(R.string.nfcscanner_preferences_technologies_summary_none));
                        }
                        else {
                            // Entries are joined with comma and space; two entries A and B become
                            // "A, B", which is inserted into the summary format.
                            preference.setSummary(getString(R.string.nfcscanner_preferences_technologies_summary, TextUtils.join(", ", technologies)));
                        }
                    }
                }

                // TagID tag summary
                if (key == null || key.equals(NfcScannerPreferenceKeys.PAGE_TAGID_PREFERENCES)) {
                    if (pageTagIdPreferences != null) {
                        // The on or off text is chosen from the flag read above, so the summary
                        // shows the state stored at refresh time.
                        pageTagIdPreferences.setSummary(pageTagIdPreferences.getContext().getString(isTagIdReadEnabled ? R.string.nfcscanner_preferences_page_tagid_preferences_summary_on
                                                                : R.string.nfcscanner_preferences_page_tagid_preferences_summary_off));
                        // A new click listener is attached on each matching refresh; it keeps this
                        // fragment and the current context to start the TagID page.
                        pageTagIdPreferences.setOnPreferenceClickListener(new TagIdLinkListener(this, context));
                    }
                }

                // NDEF summary
                if (key == null || key.equals(NfcScannerPreferenceKeys.PAGE_NDEF_PREFERENCES)) {
                    if (pageNdefPreferences != null) {
                        pageNdefPreferences.setSummary(pageNdefPreferences.getContext().getString(isNdefReadEnabled ? R.string.nfcscanner_preferences_page_ndef_preferences_summary_on
                                                              : R.string.nfcscanner_preferences_page_ndef_preferences_summary_off));
                        // The same pattern opens the NDEF page on click.
                        pageNdefPreferences.setOnPreferenceClickListener(new NdefLinkListener(this, context));
                    }
                }

                // NFC-V summary
                if (key == null || key.equals(NfcScannerPreferenceKeys.PAGE_NFC_V_PREFERENCES)) {
                    if (pageNfcVPreferences != null) {
                        pageNfcVPreferences.setSummary(pageNfcVPreferences.getContext().getString(isNfcVReadEnabled ? R.string.nfcscanner_preferences_page_nfc_v_preferences_summary_on
                                                              : R.string.nfcscanner_preferences_page_nfc_v_preferences_summary_off));
                        // The same pattern opens the NFC-V page on click.
                        pageNfcVPreferences.setOnPreferenceClickListener(new NfcVLinkListener(this, context));
                    }
                }

                // Prefix summary
                if (key == null || key.equals(NfcScannerPreferenceKeys.DATA_PREFIX)) {
                    if (dataPrefix != null) {
                        // Here the text is built from dataPrefix.getText(). On later changes, the
                        // attached listener formats the incoming value instead.
                        dataPrefix.setSummary(getString(R.string.nfcscanner_preferences_data_prefix_summary, dataPrefix.getText()));
                        // The listener returns true, so the edited prefix is accepted and stored.
                        dataPrefix.setOnPreferenceChangeListener(new PrefixSummaryListener(this, dataPrefix));
                    }
                }

                // Suffix summary
                if (key == null || key.equals(NfcScannerPreferenceKeys.DATA_SUFFIX)) {
                    if (dataSuffix != null) {
                        // The suffix entry mirrors the prefix handling with its own format string
                        // and listener.
                        dataSuffix.setSummary(getString(R.string.nfcscanner_preferences_data_suffix_summary, dataSuffix.getText()));
                        dataSuffix.setOnPreferenceChangeListener(new SuffixSummaryListener(this, dataSuffix));
                    }
                }
            }
        }
    }
}
