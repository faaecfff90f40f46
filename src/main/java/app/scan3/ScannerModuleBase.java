/*
 * Abstract base for scanner modules that only adds a shared logger.
 */
package app.scan3;

import app.logging.Logger;
import app.logging.LoggerProvider;

public abstract class ScannerModuleBase implements ScannerModule
{
    public static final Logger LOG = LoggerProvider.getLogger("swrp:ScannerBase");

}
