/*
 * Base screen for network client devices. It adds a server address and a server port to the device
 * settings that DevicePreferences handles. Subclasses call super in bindPreferences and
 * loadPreferenceValues, and send any key they do not handle to this class's onPreferenceChange,
 * which passes the rest on to DevicePreferences. Loading replays the stored values through
 * onPreferenceChange, which sets the summaries and persists the values again.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;

public class INetClientPreferences extends DevicePreferences implements Preference.OnPreferenceChangeListener {

    public EditTextPreference serverAddressPreference;
    public EditTextPreference serverPortPreference;

    // Abstract methods implementation --------------------------------------

    @Override
    public void addPreferencesFromXml() {
        // The HTTP and WebSocket client screens override this with their own layouts.
        this.addPreferencesFromResource(R.xml.pref_inet_client);
    }

    @Override
    public void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root) {
        // The device-level controls of the parent are bound before the address and port.
        super.bindPreferences(savedInstanceState, root);
        this.serverAddressPreference = (EditTextPreference) findAndAttach(root, "STDIO.SERVER_ADDRESS", this, null);
        this.serverPortPreference = (EditTextPreference) findAndAttach(root, "STDIO.SERVER_PORT", this, null);
    }

    @Override
    public void loadPreferenceValues() {
        super.loadPreferenceValues();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.serverAddressPreference != null) {
            this.onPreferenceChange(this.serverAddressPreference,
                    prefs.getString("STDIO.SERVER_ADDRESS", null));
        }
        if (this.serverPortPreference != null) {
            this.onPreferenceChange(this.serverPortPreference,
                    prefs.getString("STDIO.SERVER_PORT", null));
        }
    }

    // OnPreferenceChangeListener methods -----------------------------------

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean succeed = true;
        if (preference == this.serverAddressPreference) {
            // Only emptiness is checked; the address text is not parsed.
            succeed = this.validateNotEmpty(newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                this.persistValue(newValue, preference.getKey());
            }
        } else if (preference == this.serverPortPreference) {
            // The port must parse as an integer from 1 to 65535. For example, 8080 is accepted,
            // while 0, 70000 or abc are rejected with a toast and the old value is kept.
            succeed = this.validateInRange(1, 65535, newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                this.persistValue(newValue, preference.getKey());
            }
        } else {
            // Keys not owned by this class go to DevicePreferences.
            succeed = super.onPreferenceChange(preference, newValue);
        }
        return succeed;
    }
}
