/*
 * Adds entries to the shared about screen: a blog link, a server status link and a website link
 * that depends on the edition, with other clicks handled by the base class. The status page opens
 * only while the app uses its default host; with any other host a short toast is shown. Each
 * resume registers the activity with the session's monitor when a session exists.
 */
package com.milerio.android.bluescanner.preference;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import appsettings.AppSettings;

import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences_About;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

import links.ExternalLinks;

import prefs.PrefKeys;

import session.AppSession;

import settings.ActionKeys;

public class PreferencesActivity_About extends CommonPreferences_About {

    /**
     * Only the blog and status entries are set up here.
     */
    @Override
    public final void onCreatePreferences(final PreferenceScreen screen) {
        // --- Setup Blog and Server Status Preferences
        setupPreference(screen, PrefKeys.PREF_BLOGSPOT, true, false);
        setupPreference(screen, PrefKeys.PREF_SERVER_STATUS, true, false);
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // Stays true unless the base handler is consulted, in which case its result is returned.
        boolean clicked = true;

        final String key = preference.getKey();

        if (PrefKeys.PREF_BLOGSPOT.equals(key)) {
            final String blogspotUrl =
                    getString(R.string.bluescanner_preferences_blogspot_url);
            ExternalLinks.open(this, blogspotUrl);

        }

        if (PrefKeys.PREF_SERVER_STATUS.equals(key)) {
            if (AppSettings.getInstance().isDefaultHost()) {
                final String demoUrl =
                        getString(R.string.bluescanner_preferences_serverStatus_url);
                ExternalLinks.open(this, demoUrl);
            } else {
                Toast.makeText(this, //
                        R.string.bluescanner_preferences_host_toast__default_only, //
                        Toast.LENGTH_SHORT).show();
            }

        } else if (ActionKeys.PREF_WEBSITE.equals(key)) {
            final TApplicationBase application =
                    (TApplicationBase) getApplicationContext();
            // The office edition opens the application's own website URL and the wireless edition
            // defers to the base handler; any other edition does nothing but still reports the
            // click as handled.
            switch (AppSettings.editionOf(this)) {
            case OFFICE:
                ExternalLinks.open(this, application.getWebsiteUrl());
                break;

            case WIRELESS:
                clicked = super.onPreferenceClick(preference);
                break;

            default:
                break;
            }

        } else {
            clicked = super.onPreferenceClick(preference);
        }

        return clicked;
    }

    @Override
    public final void onResume() {
        super.onResume();

        AppSession session = ((TApplication) getApplication()).session;
        if (session != null) {
            session.activityMonitor.register(this);
        }
    }

}
