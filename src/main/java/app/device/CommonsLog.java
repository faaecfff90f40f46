/*
 * Exposes one shared Logger, fetched from LoggerProvider when the class initializes.
 */
package app.device;

import app.logging.Logger;
import app.logging.LoggerProvider;

public abstract class CommonsLog {
    public static final Logger LOG = LoggerProvider.getLogger("TECAndroidCommonsLib");
}
