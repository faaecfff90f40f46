/*
 * Builds settings activities under Robolectric and checks that each is not finishing and, if it is
 * a PreferenceActivity, has a preference screen. One test builds a fixed list of sub-screens
 * directly. Another steps through every DatasourceType value: it selects the value in the
 * settings' type list, clicks the device row, and builds whatever activity that click started,
 * using the started intent. Two further tests check that the WebSocket server screen's keystore
 * password summary does not contain the entered password, and that attaching a
 * DeviceTypePreference leaves the stored device JSON's connect timeout unchanged.
 */
package com.milerio.android.bluescanner.preferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;
import com.milerio.stdio.android.preference.DeviceConfigPreference;
import com.milerio.stdio.android.preference.DeviceTypePreference;
import com.milerio.stdio.android.preference.activity.WebsocketServerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.prefs.PreferenceStore;
import app.scan4.Dispatcher;
import datasource.DatasourceType;
import device.DeviceSettings;

import start.FreshStart;

/**
 * Every settings sub-screen and every data source's device screen opens with its settings (the
 * hardware scanner screens open only on their devices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsScreensTest {

    @Before
    public void bindHistoryService() {
        // Runs before each test, so every screen built here finds the history service already
        // bound.
        FreshStart.bindHistoryService();
    }

    /**
     * Uses the screen's simple class name as the assertion message, so a failure names the screen.
     * A screen that is not a PreferenceActivity is checked only for not finishing.
     */
    private static void assertShows(Activity screen) {
        assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
        if (screen instanceof PreferenceActivity) {
            assertNotNull(screen.getClass().getSimpleName(), ((PreferenceActivity) screen).getPreferenceScreen());
        }
    }

    @Test
    public void subScreensShowTheirSettings() {
        // The array is typed Class<?> so it can hold the mixed activity types. The cast below
        // narrows each entry back to an activity class for buildActivity.
        Class<?>[] screens = {PreferencesActivity_BatchScan.class, PreferencesActivity_ExternalScanner.class,
                PreferencesActivity_History_ExportCSV.class, PreferencesActivity_Response.class,
                PreferencesActivity_About.class, HostActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen;
            // setup drives each screen through create, start and resume before it is checked.
            assertShows(Robolectric.buildActivity(type).setup().get());
        }
    }

    @Test
    public void everyDataSourceTypeOpensItsDeviceScreen() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Both rows are looked up by key on the main settings screen and reused for every type in
        // the loop.
        ListPreference type = (ListPreference) settings.findPreference(ScannerPreferences.TYPE_KEY);
        DeviceConfigPreference device = (DeviceConfigPreference) settings.findPreference(ScannerPreferences.PREFIX_BASE);
        for (DatasourceType value : DatasourceType.values()) {
            // The change listener is called first and setValue second, as the framework does on a
            // user pick. Calling the listener alone would not store the value, and the device row
            // reads the stored type.
            type.getOnPreferenceChangeListener().onPreferenceChange(type, value.name());
            type.setValue(value.name());
            // The click starts the device screen for the type just stored. getNextStartedActivity
            // consumes that intent, so each iteration checks only its own screen.
            device.onClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            // The type name is the message, so a type whose row starts nothing is named in the
            // failure.
            assertNotNull(value.name(), next);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The screen class is resolved by name from the started intent and built with that
            // intent, so it gets the extras the device row put on it.
            assertShows(Robolectric.buildActivity(screen, next).setup().get());
        }
    }

    @Test
    public void theWebSocketServerScreenDoesNotShowTheKeystorePassword() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListPreference type = (ListPreference) settings.findPreference(ScannerPreferences.TYPE_KEY);
        type.getOnPreferenceChangeListener().onPreferenceChange(type, DatasourceType.WEBSOCKET_SERVER.name());
        type.setValue(DatasourceType.WEBSOCKET_SERVER.name());
        ((DeviceConfigPreference) settings.findPreference(ScannerPreferences.PREFIX_BASE)).onClick();
        // Selecting WEBSOCKET_SERVER and clicking the device row starts this screen. It is built
        // from that intent, as in the loop above.
        WebsocketServerPreferences screen = Robolectric.buildActivity(WebsocketServerPreferences.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        Preference password = screen.sslKeystorePasswordPreference;
        // The listener is handed the new password directly, the way a user's entry reaches it.
        password.getOnPreferenceChangeListener().onPreferenceChange(password, "s3cret");

        // String.valueOf turns a null summary into "null", so a screen with no summary also
        // passes.
        assertFalse(String.valueOf(password.getSummary()).contains("s3cret"));
    }

    @Test
    public void aDeviceTypeListRestoringItsTypeKeepsTheDeviceSettings() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceStore prefs = AppConfiguration.getInstance().prefs;
        // A read-modify-write of the device settings JSON stored under PREFIX_BASE. The value 4321
        // only marks the stored settings, so any change to them can be detected.
        DeviceSettings device = Dispatcher.readJsonPreference(prefs, ScannerPreferences.PREFIX_BASE);
        device.connectTimeout = 4321;
        Dispatcher.putJsonPreference(prefs, ScannerPreferences.PREFIX_BASE, device);

        // the data source type list of a device screen, restoring the stored type as the screen opens
        DeviceTypePreference type = new DeviceTypePreference(settings);
        // The type list uses the same TYPE_KEY as the settings' own type list, so on attach it
        // restores the type already stored there.
        type.setKey(ScannerPreferences.TYPE_KEY);
        // superKey points the list at the device settings stored under PREFIX_BASE, the ones
        // filled in above.
        type.superKey = ScannerPreferences.PREFIX_BASE;
        // Adding the preference to the screen attaches it, and attaching triggers the restore of
        // the stored type.
        settings.getPreferenceScreen().addPreference(type);

        // The marker survives only if restoring the type did not rewrite the device settings under
        // PREFIX_BASE.
        assertEquals(4321, Dispatcher.readJsonPreference(prefs, ScannerPreferences.PREFIX_BASE).connectTimeout);
    }
}
