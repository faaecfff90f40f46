/*
 * Edits the request method and its method-specific options. It enables only the GET category or
 * the POST category to match the chosen method, and disables the charset field for BINARY_URL
 * encoding. The skeleton's onCreate runs addPreferencesFromXml, bindPreferences and
 * loadPreferenceValues in that order. The last of these replays the stored values through
 * onPreferenceChange, so enabled states and summaries match the stored settings when the screen
 * opens. Text fields must be non-empty before they are saved.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import app.bluetooth.StdioDevicePreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;


import datasource.DataEncoding;
import datasource.RequestMethod;

/**
 * Sub-screen for the HTTP request method and its GET or POST options. Each accepted change is
 * written with StdioDevicePreferences.saveSetting under the device key passed in by the caller.
 */
public class HttpRequestPreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener {

    /**
     * Read from the PARAM_DEVICE_KEY extra of the launching intent. Every save in
     * onPreferenceChange uses it.
     */
    public String                      deviceKey;

    public ListPreference              methodPreference;
    /**
     * The category groups are found without listeners. They are only enabled or disabled when the
     * method changes.
     */
    public Preference                  getCategoryPreference;
    public ListPreference              dataEncodingPreference;
    public EditTextPreference          dataCharsetPreference;
    public Preference                  postCategoryPreference;
    public EditTextPreference          contentTypePreference;

    // Abstract Methods Implementation --------------------------------------

    @Override
    public final void addPreferencesFromXml() {
        this.addPreferencesFromResource(R.xml.pref_http_request);
    }

    @Override
    public final void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root) {
        // There is no parent binding to call. Each control gets this class as its change listener,
        // and none gets a click listener.
        this.methodPreference = (ListPreference) findAndAttach(root, "STDIO.REQUEST_METHOD", this, null);

        // Looked up on getPreferenceScreen(), which is the same screen the skeleton passes in as
        // root.
        this.getCategoryPreference = this.getPreferenceScreen().findPreference("CATEGORY_GET");
        this.dataEncodingPreference = (ListPreference) findAndAttach(root, "STDIO.DATA_ENCODING", this, null);
        this.dataCharsetPreference = (EditTextPreference) findAndAttach(root, "STDIO.DATA_CHARSET", this, null);

        this.postCategoryPreference = this.getPreferenceScreen().findPreference("CATEGORY_POST");
        this.contentTypePreference = (EditTextPreference) findAndAttach(root, "STDIO.CONTENT_TYPE", this, null);
    }

    @Override
    public final void loadPreferenceValues() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.methodPreference != null) {
            // Replaying each stored value sets the enabled states and summaries, and also saves
            // the value again under deviceKey.
            this.onPreferenceChange(this.methodPreference, prefs.getString("STDIO.REQUEST_METHOD", null));
        }
        if (this.dataEncodingPreference != null) {
            this.onPreferenceChange(this.dataEncodingPreference, prefs.getString("STDIO.DATA_ENCODING", null));
        }
        if (this.dataCharsetPreference != null) {
            this.onPreferenceChange(this.dataCharsetPreference, prefs.getString("STDIO.DATA_CHARSET", null));
        }
        if (this.contentTypePreference != null) {
            this.onPreferenceChange(this.contentTypePreference, prefs.getString("STDIO.CONTENT_TYPE", null));
        }
    }

    // Activity lifecycle methods -------------------------------------------

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Must run before super.onCreate, because the skeleton's onCreate calls
        // loadPreferenceValues, which reaches onPreferenceChange and saves under deviceKey.
        this.deviceKey = this.getIntent().getStringExtra("PARAM_DEVICE_KEY");
        super.onCreate(savedInstanceState);
    }

    // OnPreferenceChangeListener methods -----------------------------------

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean succeed = true;
        if (preference == this.methodPreference) {
            try {
                final String key = preference.getKey();
                // Saved before the value is parsed, so a name that is not a RequestMethod is still
                // stored; only the category toggling is skipped.
                StdioDevicePreferences.saveSetting(PreferenceManager.getDefaultSharedPreferences(this), this.deviceKey, key, newValue);
                final RequestMethod requestMethod = RequestMethod.valueOf((String) newValue);
                if (this.getCategoryPreference != null) {
                    // GET enables only the GET category and POST enables only the POST category.
                    // Any other method value disables both.
                    this.getCategoryPreference.setEnabled(requestMethod == RequestMethod.GET);
                }
                if (this.postCategoryPreference != null) {
                    this.postCategoryPreference.setEnabled(requestMethod == RequestMethod.POST);
                }
            } catch (final IllegalArgumentException e) {
                // unknown request method: leave the categories as they are
            }
        } else if (preference == this.dataEncodingPreference) {
            try {
                final String key = preference.getKey();
                StdioDevicePreferences.saveSetting(PreferenceManager.getDefaultSharedPreferences(this), this.deviceKey, key, newValue);
                final DataEncoding dataEncoding = DataEncoding.valueOf((String) newValue);
                // Only BINARY_URL disables the charset field, and every other encoding enables it.
                // The charset text that was saved is kept while the field is disabled.
                this.dataCharsetPreference.setEnabled(dataEncoding != DataEncoding.BINARY_URL);
            } catch (final IllegalArgumentException e) {
                // unknown data encoding: leave the charset preference as it is
            }
        } else if (preference == this.dataCharsetPreference) {
            // Empty text is rejected with a toast and false, so the field keeps its old value and
            // nothing is saved.
            succeed = this.validateNotEmpty(newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                final String key = preference.getKey();
                StdioDevicePreferences.saveSetting(PreferenceManager.getDefaultSharedPreferences(this), this.deviceKey, key, newValue);
            }
        } else if (preference == this.contentTypePreference) {
            // The content type follows the same rule as the charset: it must be non-empty before
            // it is shown and saved.
            succeed = this.validateNotEmpty(newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                final String key = preference.getKey();
                StdioDevicePreferences.saveSetting(PreferenceManager.getDefaultSharedPreferences(this), this.deviceKey, key, newValue);
            }
        }
        // Method and encoding changes always return true, even when the name fails to parse.
        return succeed;
    }
}
