/*
 * Lets the user turn the configuration lock on or off through a checkbox that the normal
 * preference save path never changes. onPreferenceChange rejects every change to the checkbox. A
 * click opens a password dialog instead: a prompt when the lock is on, or a set-password dialog
 * when it is off. The dialog reports back through onResult, and only there is the checkbox ticked
 * or cleared.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import app.device.IdentifierEncoder;

import app.dialog.PasswordBehavior;
import app.dialog.PasswordMode;
import app.dialog.PasswordResult;
import app.dialog.PasswordResultListener;
import app.dialog.PasswordConfigDialog;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_LockConfig extends CommonPreferences implements PasswordResultListener {

    // ------------------------------------------------------------------------

    public CheckBoxPreference passwordPreference;

    // ------------------------------------------------------------------------

    public PreferencesActivity_LockConfig() {
        super(R.xml.preferences_lock_config);
    }

    // ------------------------------------------------------------------------

    @Override
    public final void onPreferencesReady(PreferenceScreen root) {

        // The cast assumes the lock key is bound to a checkbox in preferences_lock_config.
        passwordPreference = (CheckBoxPreference) bindPreference(root, ScannerPreferences.LOCK_CONFIG_ENABLED, true, this, true, this, true);

        // Update checkbox state - it does not follow preference change
        if (passwordPreference != null) {
            // The ticked state comes from lockConfig.isEnabled(), not from any stored value.
            passwordPreference.setChecked(AppConfiguration.getInstance().lockConfig.isEnabled());
        }

    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {

        // Returning false cancels the framework's own toggle, so the checkbox only changes in
        // onResult after the dialog succeeds.
        if (preference == passwordPreference) {
            // Changed separately by user
            return false;
        }

        super.onPreferenceChange(preference, newValue);
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        if (preference == passwordPreference) {
            // An active lock must be confirmed with the current password before it can be removed;
            // this activity receives the outcome.
            if (AppConfiguration.getInstance().lockConfig.isEnabled()) {
                PasswordConfigDialog.showPrompt(this, null);
            } else {
                PasswordConfigDialog dialog = new PasswordConfigDialog();
                Bundle args = new Bundle();
                // Mode and behavior travel as enum ordinals; NOTIFY_LISTENER makes the dialog
                // report back to onResult.
                args.putInt("ARG_MODE", PasswordMode.SET_PASSWORD.ordinal());
                args.putInt("ARG_BEHAVIOR", PasswordBehavior.NOTIFY_LISTENER.ordinal());
                dialog.showDialog(this, args);
            }
            // Returning true consumes the click, so the base class does not handle it.
            return true;
        }

        return super.onPreferenceClick(preference);
    }

    @Override
    public final void onResult(PasswordResult result, Bundle args) {

        // Any other result leaves the checkbox as it was.
        switch (result) {

            case PASSWORD_ENABLED:
                passwordPreference.setChecked(true);
                break;

            case PASSWORD_DISABLED:
                passwordPreference.setChecked(false);
                break;

            // This result follows the prompt shown while the lock was on, so the lock ends up
            // shown as disabled.
            case PASSWORD_PROMPT_SUCCESS:
                IdentifierEncoder lockConfig = AppConfiguration.getInstance().lockConfig;
                String configLock = lockConfig.key;
                lockConfig.prefs.putString("", configLock);

                passwordPreference.setChecked(false);
                break;
        }

    }

}
