package licensing;

import com.milerio.android.TApplication;

import app.logging.Logger;

/**
 * Checks a MOAS licence key for this device (system id) or licensee and gives the date it is valid
 * until. A key is accepted only when it verifies against the licence server's key, which the app
 * does not hold: every key is refused as invalid (-2).
 */
public final class PropertyEdit {

    public final TApplication app;
    public final Logger logger;
    public String systemId;
    public String licensee;
    public boolean primaryDevice;

    public PropertyEdit(TApplication app, Logger logger) {
        this.app = app;
        this.logger = logger;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /** The expiry of the key in milliseconds, or -2 when the key does not verify. */
    public long computeExpirationDate(String licenseKey) {
        if (logger != null) {
            logger.trace("LIC: licence key for '%s' not verified: no verification key", systemId);
        }
        return -2L;
    }
}
