package config;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.bluetooth.StdIoSettingsHandler;
import app.prefs.PreferenceStore;
import app.scan4.Dispatcher;
import com.milerio.android.bluescanner.office.R;
import device.DeviceSettings;

/**
 * The settings of the StdIO thread, read from the preferences: the pass interval, the response
 * timeout, whether sent rows count as pending until confirmed, and the configured device (device 0,
 * or the defaults when none can be read).
 */
public final class StdIOSettings {
    /** Seconds between two passes of the send loop. */
    public int interval;
    /** Milliseconds to wait for a response. */
    public int responseTimeout;
    /** A row sent within this many ms after it was scanned counts as sent in real time. */
    public long delayMillis;
    public boolean includeLocked;
    public DeviceSettings deviceSettings;
    private String deviceJson;

    /** Reads the settings again; returns true when the device settings changed. */
    public boolean reload() {
        AppConfiguration config = AppConfiguration.getInstance();
        PreferenceStore prefs = config.prefs;
        interval = prefs.getInt(R.integer.bluescanner_preferences_OFFLINE_RETRY_INTERVAL, ScannerPreferences.OFFLINE_RETRY_INTERVAL);
        responseTimeout = config.getHistoryResponseTimeout();
        delayMillis = responseTimeout;
        includeLocked = config.isHistoryResponseRequired();
        DeviceSettings device;
        try {
            device = Dispatcher.readJsonPreference(prefs, StdIoSettingsHandler.deviceKey(0));
        } catch (Exception e) {
            device = new DeviceSettings(null);
        }
        String json = Dispatcher.toJsonString(device);
        boolean changed = !json.equals(deviceJson);
        deviceJson = json;
        deviceSettings = device;
        return changed;
    }
}
