package app.license2;

import app.logging.Logger;

/**
 * Constants used across this package.
 */
public abstract class LicenseConstants {

    /**
     * Common logger
     */
    public static final Logger logger = BillingManager.log;
}
