package com.milerio.android.bluescanner.preferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.stdio.android.preference.DeviceConfigPreference;
import com.milerio.stdio.android.preference.activity.INetClientPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import datasource.DatasourceType;
import datasource.NetworkDatasource;
import device.DeviceSettings;
import app.prefs.CommonKeys;

/** The main settings screen: its rows open the sub-screens, the data source and the settings file. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreferencesActivityTest {

    /** The settings screen binds the history service (in passive mode), as on a device. */
    @Before
    public void bindHistoryService() {
        Application app = RuntimeEnvironment.getApplication();
        HistoryLocalService service = Robolectric.buildService(HistoryLocalService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HistoryLocalService.class), service.onBind(new Intent()));
    }

    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void historyRowOpensTheHistoryScreen() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        click(settings.findPreference(ScannerPreferences.HISTORY_DETAIL));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PreferencesActivity_History.class.getName(), next.getComponent().getClassName());
        PreferencesActivity_History history = Robolectric.buildActivity(PreferencesActivity_History.class, next)
                .setup().get();
        assertTrue(history.getPreferenceScreen().getPreferenceCount() > 0);
    }

    @Test
    public void dataSourceTypeListShowsTheStoredTypeAndItsScreenPointsTheAppAtAPeer() {
        // fresh install: the scan view's menu opens the settings
        ScanViewActivity scanView = Robolectric.buildActivity(ScanViewActivity.class).setup().get();
        shadowOf(scanView).clickMenuItem(R.id.menu_scan_view_itSettings);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(scanView).getNextStartedActivity()).setup().get();
        ListPreference type = (ListPreference) settings.findPreference(ScannerPreferences.TYPE_KEY);
        assertEquals("WEBSOCKET_CLIENT", type.getValue());
        // the user picks TCP_CLIENT in the list, which keeps it once the listener accepts it
        assertTrue(type.getOnPreferenceChangeListener().onPreferenceChange(type, "TCP_CLIENT"));
        type.setValue("TCP_CLIENT");

        ((DeviceConfigPreference) settings.findPreference(ScannerPreferences.PREFIX_BASE)).onClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(INetClientPreferences.class.getName(), next.getComponent().getClassName());
        INetClientPreferences device = Robolectric.buildActivity(INetClientPreferences.class, next).setup().get();
        device.serverAddressPreference.getOnPreferenceChangeListener()
                .onPreferenceChange(device.serverAddressPreference, "127.0.0.1");
        device.serverPortPreference.getOnPreferenceChangeListener()
                .onPreferenceChange(device.serverPortPreference, "9100");
        // the connection that the send loop opens (device 0): a TCP client to that peer
        DeviceSettings stored = AppConfiguration.getInstance().createSession().settings;
        assertEquals(DatasourceType.TCP_CLIENT, stored.deviceType);
        assertEquals("127.0.0.1", ((NetworkDatasource) stored.dataSource).address);
        assertEquals(9100, ((NetworkDatasource) stored.dataSource).port);
    }

    @Test
    public void exportedSettingsFileImportsBack() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(ScannerPreferences.DISPLAY_NAME, "Front desk").commit();
        click(settings.findPreference(CommonKeys.KEY_PREFERENCES_EXPORT));
        ShadowActivity shadow = shadowOf(settings);
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The document the user picks in the system's file picker.
        Uri document = Uri.parse("content://documents/settings.xml");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        shadowOf(settings.getContentResolver()).registerOutputStream(document, exported);
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(exported.toString("UTF-8").contains("Front desk"));

        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(ScannerPreferences.DISPLAY_NAME, "Other").commit();
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        click(settings.findPreference(CommonKeys.KEY_PREFERENCES_IMPORT));
        shadow = shadowOf(settings);
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(settings.getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream(exported.toByteArray()));
        shadow.receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("Front desk", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(ScannerPreferences.DISPLAY_NAME, null));
    }
}
