/*
 * Maps each DatasourceType to a new settings object. Four types get field values set here, and the
 * rest rely on their own constructors. The SSL-using types each get a new SslSettings built from
 * their class's default config.
 */
package app.util;

import datasource.BluetoothClientSettings;
import datasource.BluetoothServerSettings;
import datasource.DatasourceType;
import datasource.HttpDatasource;
import datasource.SslConnectionConfig;
import datasource.SslServerDatasource;
import datasource.TcpClientDatasource;
import datasource.TcpServerDatasource;
import datasource.TcpClientSettings;
import datasource.UdpServerSettings;
import ssl.SslSettings;

/**
 * Creates the data source settings of a type, filled with the defaults that loading uses for
 * missing keys.
 */
public final class DataSourceFactory {

    private DataSourceFactory() {
    }

    public static AbstractDatasource create(DatasourceType type) {
        // A null type throws NullPointerException at this switch, before the default branch is
        // reached.
        switch (type) {
            case BLUETOOTH_CLIENT: {
                BluetoothClientSettings settings = new BluetoothClientSettings();
                settings.address = "00:00:00:00:00:00";
                settings.name = "Unknown";
                settings.deviceClass = 0x1F00;
                settings.insecure = true;
                return settings;
            }
            case BLUETOOTH_SERVER:
                return new BluetoothServerSettings();
            case HTTP_CLIENT: {
                HttpDatasource settings = new HttpDatasource();
                settings.method = HttpDatasource.DEFAULT_METHOD;
                settings.copyHeaderKeys(HttpDatasource.HEADER_KEYS);
                settings.encoding = HttpDatasource.DEFAULT_ENCODING;
                // The charset and the charset in the content type both name UTF-8, so the two
                // agree.
                settings.charset = "utf-8";
                settings.contentType = "text/plain; charset=utf-8";
                settings.sslConfig = new SslSettings(HttpDatasource.DEFAULT_SSL_CONFIG);
                return settings;
            }
            case TCP_CLIENT:
                return new TcpClientDatasource();
            case TCP_SERVER:
                return new TcpServerDatasource();
            case UDP_CLIENT:
                return new TcpClientSettings();
            case UDP_SERVER:
                return new UdpServerSettings();
            case WEBSOCKET_CLIENT: {
                SslConnectionConfig settings = new SslConnectionConfig();
                settings.sslSettings = new SslSettings(SslConnectionConfig.DEFAULT);
                return settings;
            }
            case WEBSOCKET_SERVER: {
                SslServerDatasource settings = new SslServerDatasource();
                settings.sslConfig = new SslSettings(SslServerDatasource.DEFAULT_SSL_CONFIG);
                return settings;
            }
            // Any enum constant without a case above lands here, and the exception message is the
            // type's string form.
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
