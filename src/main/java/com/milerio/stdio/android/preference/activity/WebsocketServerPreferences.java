/*
 * WebSocket server screen that adds an SSL switch and two password fields to the listening port
 * from INetServerPreferences; Android enables the password fields only while SSL is checked.
 * Loading replays both stored passwords, which clears their summaries. The SSL switch is persisted
 * as given, and the port and any unknown keys go to the parent handler. Unlike the keystore file
 * on the client screens, the passwords are accepted without validation.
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

public class WebsocketServerPreferences extends INetServerPreferences {

    public CheckBoxPreference sslEnabledPreference;
    public EditTextPreference sslKeystorePasswordPreference;
    /**
     * Both password fields depend directly on SSL_ENABLED, because there is no separate keystore
     * switch on this screen.
     */
    public EditTextPreference sslKeyPasswordPreference;

    // Abstract methods implementation --------------------------------------

    @Override
    public final void addPreferencesFromXml() {
        this.addPreferencesFromResource(R.xml.pref_websocket_server);
    }

    @Override
    public final void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root) {
        super.bindPreferences(savedInstanceState, root);
        this.sslEnabledPreference = (CheckBoxPreference) findAndAttach(root, "STDIO.SSL_ENABLED", this, null);
        this.sslKeystorePasswordPreference = (EditTextPreference) findAndAttach(root, "STDIO.SSL_KEYSTORE_PASSWORD", this, null);
        if (this.sslKeystorePasswordPreference != null) {
            // Android disables this field whenever STDIO.SSL_ENABLED is unchecked.
            this.sslKeystorePasswordPreference.setDependency("STDIO.SSL_ENABLED");
        }
        this.sslKeyPasswordPreference = (EditTextPreference) findAndAttach(root, "STDIO.SSL_KEY_PASSWORD", this, null);
        if (this.sslKeyPasswordPreference != null) {
            // The key password has the same single-level dependency as the keystore password.
            this.sslKeyPasswordPreference.setDependency("STDIO.SSL_ENABLED");
        }

    }

    @Override
    public final void loadPreferenceValues() {
        super.loadPreferenceValues();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.sslKeystorePasswordPreference != null) {
            // A missing password is replayed as null, and it still reaches persistValue because no
            // check runs in onPreferenceChange.
            this.onPreferenceChange(this.sslKeystorePasswordPreference, prefs.getString("STDIO.SSL_KEYSTORE_PASSWORD", null));
        }
        if (this.sslKeyPasswordPreference != null) {
            this.onPreferenceChange(this.sslKeyPasswordPreference, prefs.getString("STDIO.SSL_KEY_PASSWORD", null));
        }
    }

    // OnPreferenceChangeListener methods -----------------------------------

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean succeed = true;
        if (preference == this.sslEnabledPreference) {
            // The switch value is stored without validation.
            this.persistValue(newValue, preference.getKey());
        } else if (preference == this.sslKeystorePasswordPreference) {
            // No empty check applies here, so any value, an empty one included, is accepted and
            // stored; the summary never shows it.
            preference.setSummary(null);
            this.persistValue(newValue, preference.getKey());
        } else if (preference == this.sslKeyPasswordPreference) {
            // The key password's summary is cleared as well, so neither password ever appears on
            // screen.
            preference.setSummary(null);
            this.persistValue(newValue, preference.getKey());
        } else {
            // The port and any other key go to INetServerPreferences.
            succeed = super.onPreferenceChange(preference, newValue);
        }
        return succeed;
    }
}
