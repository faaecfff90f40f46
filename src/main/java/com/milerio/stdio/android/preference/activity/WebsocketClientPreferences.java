/*
 * WebSocket client screen that adds an SSL switch, a keystore switch and a keystore file name to
 * the server address and port from INetClientPreferences. bindPreferences chains these controls:
 * the keystore switch follows SSL, and the file field follows the keystore switch. The checkbox
 * values are persisted as given, the file name must be non-empty, and any other key is passed to
 * the parent handler.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;

public class WebsocketClientPreferences extends INetClientPreferences {

    /**
     * These fields are separate from the same-named fields of HttpClientPreferences, although both
     * screens bind the same keys.
     */
    public CheckBoxPreference sslEnabledPreference;
    public CheckBoxPreference sslKeystoreEnabledPreference;
    public EditTextPreference sslKeystoreFilePreference;

    // Abstract methods implementation --------------------------------------

    @Override
    public final void addPreferencesFromXml() {
        this.addPreferencesFromResource(R.xml.pref_websocket_client);
    }

    @Override
    public final void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root) {
        super.bindPreferences(savedInstanceState, root);
        this.sslEnabledPreference = (CheckBoxPreference) findAndAttach(root, "STDIO.SSL_ENABLED", this, null);
        this.sslKeystoreEnabledPreference = (CheckBoxPreference) findAndAttach(root, "STDIO.SSL_KEYSTORE_ENABLED", this, null);
        if (this.sslKeystoreEnabledPreference != null) {
            // Android disables this checkbox while STDIO.SSL_ENABLED is unchecked.
            this.sslKeystoreEnabledPreference.setDependency("STDIO.SSL_ENABLED");
        }
        this.sslKeystoreFilePreference = (EditTextPreference) findAndAttach(root, "STDIO.SSL_KEYSTORE_FILE", this, null);
        if (this.sslKeystoreFilePreference != null) {
            // Enabled only while the keystore switch is enabled and checked, so turning SSL off
            // greys out both the switch and the file field.
            this.sslKeystoreFilePreference.setDependency("STDIO.SSL_KEYSTORE_ENABLED");
        }

    }

    @Override
    public final void loadPreferenceValues() {
        super.loadPreferenceValues();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the file name is replayed on load, to set its summary. The checkboxes are not
        // passed through onPreferenceChange when the screen loads.
        if (this.sslKeystoreFilePreference != null) {
            this.onPreferenceChange(this.sslKeystoreFilePreference,
                    prefs.getString("STDIO.SSL_KEYSTORE_FILE", null));
        }
    }

    // OnPreferenceChangeListener methods -----------------------------------

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean succeed = true;
        if (preference == this.sslEnabledPreference) {
            // Checkbox values are stored as given, with no validation.
            this.persistValue(newValue, preference.getKey());
        } else if (preference == this.sslKeystoreEnabledPreference) {
            this.persistValue(newValue, preference.getKey());
        } else if (preference == this.sslKeystoreFilePreference) {
            // An empty name is rejected, and returning false leaves the previous file name in
            // place.
            succeed = this.validateNotEmpty(newValue);
            if (succeed) {
                preference.setSummary((String) newValue);
                this.persistValue(newValue, preference.getKey());
            }
        } else {
            // The address, the port and any other key go to INetClientPreferences.
            succeed = super.onPreferenceChange(preference, newValue);
        }
        return succeed;
    }
}
