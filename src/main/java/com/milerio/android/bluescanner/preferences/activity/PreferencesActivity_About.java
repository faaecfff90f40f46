/*
 * Handles clicks on the About settings screen: the blog entry opens a fixed URL, the server-status
 * entry opens its URL only under the default scan policy and shows a toast otherwise, and the
 * videos entry is routed by app mode. Any other key goes to the base class. onPreferencesReady
 * binds the two scanner-specific entries to this activity, so their clicks reach
 * onPreferenceClick. onResume asks the billing manager to recheck in-app purchases each time the
 * screen returns to the foreground.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.license2.BillingManager;
import app.prefs.CommonKeys;
import app.util.ExtraKeyBuilder;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences_About;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_About extends CommonPreferences_About {

    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        bindPreference(prefscreen, ScannerPreferences.BLOG, true, this, false, this, true);
        bindPreference(prefscreen, ScannerPreferences.SERVERSTATUS, true, this, false, this, true);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Starts as true so branches that act on their own report the click as consumed; only
        // branches that delegate to the base class replace it with the base result.
        boolean handled = true;
        String key = preference.getKey();

        if (ScannerPreferences.BLOG.equals(key)) {
            ExtraKeyBuilder.openUrl(this, getString(R.string.bluescanner_preferences_blogspot_url));
        } else if (ScannerPreferences.SERVERSTATUS.equals(key)) {
            AppConfiguration config = AppConfiguration.getInstance();
            // Under any non-default scan policy the link is not opened and the user only gets the
            // default-only toast.
            if (config.isScanPolicyDefault()) {
                ExtraKeyBuilder.openUrl(this, getString(R.string.bluescanner_preferences_serverStatus_url));
            } else {
                Toast.makeText(this, R.string.bluescanner_preferences_host_toast__default_only, Toast.LENGTH_SHORT).show();
            }
        } else if (CommonKeys.KEY_VIDEOS.equals(key)) {
            TApplicationBase app = (TApplicationBase) getApplicationContext();
            // OFFICE opens the application's pairing video, and WIRELESS falls back to the base
            // handling. Any other mode does nothing, yet the click is still reported as handled.
            switch (AppConfiguration.resolveAppMode(this)) {
                case OFFICE:
                    ExtraKeyBuilder.openUrl(this, app.getPairingVideoUrl());
                    break;

                case WIRELESS:
                    handled = super.onPreferenceClick(preference);
                    break;

                default:
                    break;
            }
        } else {
            handled = super.onPreferenceClick(preference);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check in-app purchases
        BillingManager configHolder = ((TApplication) getApplication()).configHolder;
        // With no billing manager attached to the application, the purchase check is simply
        // skipped.
        if (null != configHolder) {
            configHolder.iab.checkPurchases(this);
        }
    }
}
