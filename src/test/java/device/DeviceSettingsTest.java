/*
 * Checks DeviceSettings three ways: defaults built for a DatasourceType, a save and load round
 * trip through PreferenceConfigStore over a SharedPreferences file, and load failing with
 * ConfigException on a bad version or data-source type. Each test first clears the static
 * ServiceRegistry.defaultDeviceSettings, so no value left by an earlier test is seen.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import config.PreferenceConfigStore;
import config.QueueMode;
import datasource.DataEncoding;
import datasource.DatasourceType;
import datasource.HttpDatasource;
import datasource.RequestMethod;
import datasource.TcpClientDatasource;
import device2.ConfigException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import services.ServiceRegistry;

/**
 * Device settings take their defaults from the resources and survive a save and load through the
 * preference store that the settings screens edit.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private SharedPreferences preferences;

    @Before
    public void platform() {
        ServiceRegistry.defaultDeviceSettings = null;
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    }

    @Test
    public void defaultsComeFromTheResources() {
        // A null type falls back to TCP_CLIENT with a TcpClientDatasource, the GROW read-buffer
        // policy and assembly required.
        DeviceSettings settings = new DeviceSettings(null);
        assertEquals(DatasourceType.TCP_CLIENT, settings.deviceType);
        assertTrue(settings.dataSource instanceof TcpClientDatasource);
        assertEquals(QueueMode.GROW, settings.readBufferPolicy);
        assertTrue(settings.isAssemblyRequired());
        // HTTP clients never assemble
        assertFalse(new DeviceSettings(DatasourceType.HTTP_CLIENT).dataAssemblyEnabled);
    }

    @Test
    public void saveAndLoadKeepTheDeviceAndItsDataSource() throws Exception {
        DeviceSettings settings = new DeviceSettings(DatasourceType.HTTP_CLIENT);
        settings.deviceName = "relay";
        settings.connectAttempts = 7;
        settings.readBufferPolicy = QueueMode.REPLACE;
        // The cast holds because an HTTP_CLIENT settings object creates an HttpDatasource.
        HttpDatasource http = (HttpDatasource) settings.dataSource;
        http.address = "127.0.0.1:8080/scan?";
        http.method = RequestMethod.POST;
        http.encoding = DataEncoding.BINARY_URL;
        http.sslConfig.enabled = true;
        // Everything is written under STDIO. keys of the preferences file, as the check of
        // CONNECT_ATTEMPTS below shows.
        settings.save(new PreferenceConfigStore(preferences));

        // the screens keep numbers as text
        assertEquals("7", preferences.getString("STDIO.CONNECT_ATTEMPTS", null));

        // A new store over the same preferences is used, so the values come back from the file and
        // not from the saved object.
        DeviceSettings loaded = DeviceSettings.load(new PreferenceConfigStore(preferences));
        assertEquals("relay", loaded.deviceName);
        assertEquals(7, loaded.connectAttempts);
        assertEquals(QueueMode.REPLACE, loaded.readBufferPolicy);
        assertEquals(DatasourceType.HTTP_CLIENT, loaded.deviceType);
        // matches compares the loaded data source with the original one, which carries the
        // address, method, encoding and SSL flag set above.
        assertTrue(loaded.dataSource.matches(http));
    }

    @Test
    public void anUnknownVersionOrTypeIsRejected() {
        // Version "9" makes load throw ConfigException; fail() is reached only if load returns.
        preferences.edit().putString("STDIO.DEVICE_SETTINGS_VERSION", "9").commit();
        try {
            DeviceSettings.load(new PreferenceConfigStore(preferences));
            fail();
        } catch (ConfigException expected) {
        }
        // The second case stores version "2" and type "SERIAL", and load rejects that as well.
        preferences.edit().putString("STDIO.DEVICE_SETTINGS_VERSION", "2").putString("STDIO.DATASOURCE_TYPE", "SERIAL").commit();
        try {
            DeviceSettings.load(new PreferenceConfigStore(preferences));
            fail();
        } catch (ConfigException expected) {
        }
    }
}
