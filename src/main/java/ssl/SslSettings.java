package ssl;

import app.util.NullSafeEquality;

/**
 * TLS settings of a data source: whether TLS is on and, when keystoreEnabled is set, the keystore
 * file (of keyStoreType, opened with keyStorePassword and keyPassword) that holds the own key and
 * the trusted certificates.
 */
public final class SslSettings {
    public boolean enabled;
    public boolean keystoreEnabled;
    public String keystoreFile;
    public String keyStoreType;
    public String keyStorePassword;
    public String keyPassword;

    public SslSettings() {
        enabled = false;
        keystoreEnabled = false;
        keystoreFile = "/sdcard/download/keystore.bks";
        keyStoreType = "BKS";
        keyStorePassword = "";
        keyPassword = "";
    }

    public SslSettings(SslSettings other) {
        enabled = other.enabled;
        keystoreEnabled = other.keystoreEnabled;
        keystoreFile = other.keystoreFile;
        keyStoreType = other.keyStoreType;
        keyStorePassword = other.keyStorePassword;
        keyPassword = other.keyPassword;
    }

    public boolean matches(SslSettings other) {
        return other != null && enabled == other.enabled && keystoreEnabled == other.keystoreEnabled
                && NullSafeEquality.equal(keystoreFile, other.keystoreFile)
                && NullSafeEquality.equal(keyStoreType, other.keyStoreType)
                && NullSafeEquality.equal(keyStorePassword, other.keyStorePassword)
                && NullSafeEquality.equal(keyPassword, other.keyPassword);
    }
}
