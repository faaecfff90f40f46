/*
 * Settings screen for an HTTP client device. It adds a request-page link, a response-format
 * multi-select and three SSL options to the server address and port that INetClientPreferences
 * handles. bindPreferences wires each control and chains the SSL controls: the keystore file can
 * be used only when the keystore switch is on, and that switch needs SSL on. loadPreferenceValues
 * replays the stored values through onPreferenceChange to fill in the summaries. Tapping the
 * request page opens HttpRequestPreferences for the same device key, and when that screen returns,
 * updateRequestPageSummary rebuilds the summary from the saved device configuration. Changes not
 * handled here fall through to the parent's onPreferenceChange.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import app.bluetooth.StdioDevicePreferences;
import device.DeviceSettings;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.scan.datawedge.SummaryFormatter;


import app.util.NullSafeEquality;

import datasource.DataEncoding;
import datasource.HttpDatasource;


public class HttpClientPreferences extends INetClientPreferences implements Preference.OnPreferenceChangeListener {

    /**
     * Bound with a click listener only, not a change listener. It stores no value of its own, and
     * its summary is derived from the request settings.
     */
    public Preference                   requestPagePreference;
    public MultiSelectListPreference    responseFormatPreference;
    public CheckBoxPreference           sslEnabledPreference;
    public CheckBoxPreference           sslKeystoreEnabledPreference;
    public EditTextPreference           sslKeystoreFilePreference;

    // Abstract methods implementation --------------------------------------

    @Override
    public final void addPreferencesFromXml() {
        this.addPreferencesFromResource(R.xml.pref_http_client);
    }

    @Override
    public final void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root) {
        // The parent's controls, including the server address and port, are bound before the
        // controls of this screen.
        super.bindPreferences(savedInstanceState, root);
        this.requestPagePreference = findAndAttach(root, "STDIO.REQUEST_PAGE", null, this);
        this.responseFormatPreference = (MultiSelectListPreference) findAndAttach(root, "STDIO.RESPONSE_FORMAT", this, null);
        this.sslEnabledPreference = (CheckBoxPreference) findAndAttach(root, "STDIO.SSL_ENABLED", this, null);
        this.sslKeystoreEnabledPreference = (CheckBoxPreference) findAndAttach(root, "STDIO.SSL_KEYSTORE_ENABLED", this, null);
        if (this.sslKeystoreEnabledPreference != null) {
            // Android disables this checkbox while STDIO.SSL_ENABLED is unchecked. The dependency
            // is set only when the lookup found the preference, because a missing key returns
            // null.
            this.sslKeystoreEnabledPreference.setDependency("STDIO.SSL_ENABLED");
        }
        this.sslKeystoreFilePreference = (EditTextPreference) findAndAttach(root, "STDIO.SSL_KEYSTORE_FILE", this, null);
        if (this.sslKeystoreFilePreference != null) {
            // With the dependency above this makes a chain: the file field is enabled only while
            // the keystore switch is both enabled and checked.
            this.sslKeystoreFilePreference.setDependency("STDIO.SSL_KEYSTORE_ENABLED");
        }

    }

    @Override
    public final void loadPreferenceValues() {
        // The parent fills the server address and port summaries before the fields here are
        // replayed.
        super.loadPreferenceValues();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.requestPagePreference != null) {
            // This summary comes from the stored device configuration, not from a stored value of
            // its own.
            this.updateRequestPageSummary();
        }
        // Skipped when no set is stored, because the change handler casts the value to a Set and
        // reads its size. Replaying the set also persists it again.
        if (this.responseFormatPreference != null && prefs.getStringSet("STDIO.RESPONSE_FORMAT", null) != null) {
            this.onPreferenceChange(this.responseFormatPreference,
                    prefs.getStringSet("STDIO.RESPONSE_FORMAT", null));
        }
        // A missing keystore file arrives as null and validateNotEmpty rejects it, so the summary
        // stays as it is and nothing is persisted.
        if (this.sslKeystoreFilePreference != null) {
            this.onPreferenceChange(this.sslKeystoreFilePreference,
                    prefs.getString("STDIO.SSL_KEYSTORE_FILE", null));
        }
    }

    // Helper methods -------------------------------------------------------

    public final void updateRequestPageSummary() {
        if (this.requestPagePreference != null) {
            // Read the current values from settings
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // readDeviceConfig builds the settings from the default shared preferences, so the
            // summary shows what was last saved, including what HttpRequestPreferences wrote.
            final DeviceSettings config = StdioDevicePreferences.readDeviceConfig(prefs);
            if (config != null) {
                // The cast requires the configured data source to be an HttpDatasource; any other
                // type throws ClassCastException here.
                final HttpDatasource datasource = (HttpDatasource) config.dataSource;

                // Generate the summary - depending on the real chosen values
                // on the controls
                String summary = null;
                switch (datasource.method) {
                    case GET: {
                        final String summaryGet = this.getString(R.string.stdio_preferences_http_request_page_summary_get);
                        final DataEncoding dataEncoding = datasource.encoding;

                        final Resources res = this.getResources();
                        final String[] encodingEntries = res.getStringArray(R.array.stdio_preferences_http_get_data_encoding_entries);
                        final String[] encodingValues = res.getStringArray(R.array.stdio_preferences_http_get_data_encoding_entryValues);

                        final String dataEncodingStr = dataEncoding.toString();
                        String encoding = "";
                        // Finds the display label by matching the encoding's enum name against
                        // entryValues. entries and entryValues share indexes, so a match at index
                        // 2 takes entries[2]. If nothing matches, encoding stays empty and the
                        // label part is blank.
                        for (int i = 0; (i < encodingValues.length) && NullSafeEquality.isEmpty(encoding); i++) {
                            if (encodingValues[i].equals(dataEncodingStr)) {
                                encoding = encodingEntries[i];
                            }
                        }

                        String charset = null;
                        // BINARY_URL has no charset part, so charset stays null for that encoding.
                        if (dataEncoding != DataEncoding.BINARY_URL) {
                            charset = String.format(this.getString(R.string.stdio_preferences_http_request_page_summary_charset),
                                    datasource.charset);
                        }
                        // Joins the method-and-encoding text and the optional charset text with a
                        // comma.
                        summary = SummaryFormatter.join(", ", new String[] {
                                String.format(summaryGet, datasource.method.toString(), encoding), charset });
                        break;
                    }
                    case POST:
                        // For POST the summary shows the method and the content type instead of
                        // the encoding and charset.
                        summary = String.format(this.getString(R.string.stdio_preferences_http_request_page_summary_post),
                                datasource.method.toString(), datasource.contentType);
                        break;
                    default:
                        break;
                }

                // Set the summary
                this.requestPagePreference.setSummary(summary);

            } else {
                // The failure is logged rather than thrown, and the previous summary stays in
                // place.
                DevicePreferences.logger.error("Error updating data summary (cannot retrieve editor values).");
            }

        }
    }

    // Activity / OnPreferenceClickListener methods -------------------------

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Opens the request sub-screen and passes the device key, so that screen saves its
        // settings for the same device.
        if (preference.getKey().equals("STDIO.REQUEST_PAGE")) {
            final Intent intent = new Intent(this, HttpRequestPreferences.class);
            intent.putExtra("PARAM_DEVICE_KEY", this.deviceKey);
            // Request code 3 is also matched in onActivityResult, so both must be changed
            // together.
            this.startActivityForResult(intent, 3);
            return true;
        }
        // Any other key goes to the parent's click handling.
        return super.onPreferenceClick(preference);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the summary for any result code, because the sub-screen saves each change as
        // it is made rather than returning data.
        if (requestCode == 3) {
            this.updateRequestPageSummary();
        }
    }

    // OnPreferenceChangeListener methods -----------------------------------

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean succeed = true;
        // The branch is chosen by comparing identity with the bound fields. A field left null by a
        // missing key never matches.
        if (preference == this.responseFormatPreference) {
            // Persisted before the summary is built. The method returns true, so the widget also
            // keeps the new selection.
            this.persistValue(newValue, preference.getKey());
            final Set<String> newValues = (Set<String>) newValue;

            final String summaryText = this.getResources().getString(R.string.stdio_preferences_http_response_format_summary);
            final String[] entries = this.getResources().getStringArray(R.array.stdio_preferences_http_response_format_entries);
            final String[] entryValues = this.getResources().getStringArray(R.array.stdio_preferences_http_response_format_entryValues);

            // When the number of selected values equals the number of options, the single complete
            // text replaces the list.
            if (newValues.size() == entryValues.length) {
                preference.setSummary(String.format(summaryText, this.getResources().getString(
                        R.string.stdio_preferences_http_response_format_complete)));
            } else {
                final List<CharSequence> selectedEntries = new ArrayList<CharSequence>();
                // Labels are collected in option order, not set order. For example, with options
                // A, B, C and the selection {C, A}, the summary lists the label of A and then the
                // label of C.
                for (int i = 0; i < entryValues.length; i++) {
                    if (newValues.contains(entryValues[i])) {
                        selectedEntries.add(entries[i]);
                    }
                }
                preference.setSummary(String.format(summaryText, TextUtils.join(", ", selectedEntries)));
            }
        } else if (preference == this.sslEnabledPreference) {
            // Checkbox values are stored as given, with no validation.
            this.persistValue(newValue, preference.getKey());
        } else if (preference == this.sslKeystoreEnabledPreference) {
            this.persistValue(newValue, preference.getKey());
        } else if (preference == this.sslKeystoreFilePreference) {
            // An empty or null file name is rejected. Returning false makes Android keep the
            // previous value.
            succeed = this.validateNotEmpty(newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                this.persistValue(newValue, preference.getKey());
            }
        } else {
            // The server address, the port and any other key go to the parent.
            succeed = super.onPreferenceChange(preference, newValue);
        }
        return succeed;
    }
}
