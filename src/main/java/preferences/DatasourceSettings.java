package preferences;

import android.content.Context;

import app.bluetooth.StdIoSettingsHandler;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.prefs.PreferenceStore;
import app.scan4.Dispatcher;

import datasource.DatasourceType;

/**
 * Reads the data source type of the first StdIO device from its stored settings (JSON).
 */
public final class DatasourceSettings {

    public static final Logger LOG = LoggerProvider.getLogger("StdIO DatasourceSettings");

    private DatasourceSettings() {
    }

    /** The type of device 0, or null when no valid settings are stored. */
    public static DatasourceType readDataSourceType(Context context) {
        try {
            return Dispatcher.readJsonPreference(new PreferenceStore(context), StdIoSettingsHandler.deviceKey(0)).deviceType;
        } catch (Exception e) {
            LOG.warn("No data source settings: " + e.getMessage());
            return null;
        }
    }
}
