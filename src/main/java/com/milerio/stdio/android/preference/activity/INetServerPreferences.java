/*
 * Base screen for network server devices. It adds only a listening port to the settings that
 * DevicePreferences handles. The port is bound after the parent's controls, and on load its stored
 * value is replayed through onPreferenceChange to set the summary. WebsocketServerPreferences
 * extends all three steps.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;

public class INetServerPreferences extends DevicePreferences implements Preference.OnPreferenceChangeListener {

    /**
     * Holds only the port. The server screen has no address field, unlike the client base.
     */
    public EditTextPreference serverPortPreference;

    // Abstract methods implementation --------------------------------------

    @Override
    public void addPreferencesFromXml() {
        this.addPreferencesFromResource(R.xml.pref_inet_server);
    }

    @Override
    public void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root) {
        super.bindPreferences(savedInstanceState, root);
        this.serverPortPreference = (EditTextPreference) findAndAttach(root, "STDIO.SERVER_PORT", this, null);
    }

    @Override
    public void loadPreferenceValues() {
        super.loadPreferenceValues();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.serverPortPreference != null) {
            // A missing port arrives as null and fails the empty check inside validateInRange, so
            // no summary is set and nothing is persisted.
            this.onPreferenceChange(this.serverPortPreference,
                    prefs.getString("STDIO.SERVER_PORT", null));
        }
    }

    // OnPreferenceChangeListener methods -----------------------------------

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean succeed = true;
        if (preference == this.serverPortPreference) {
            // Accepts 1 to 65535, the same range as the client port. A rejected value returns
            // false, so the field keeps its old text.
            succeed = this.validateInRange(1, 65535, newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                this.persistValue(newValue, preference.getKey());
            }
        } else {
            // Any other key goes to DevicePreferences.
            succeed = super.onPreferenceChange(preference, newValue);
        }
        return succeed;
    }
}
