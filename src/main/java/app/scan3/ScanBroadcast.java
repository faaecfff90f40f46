package app.scan3;

import app.util.ExtraKeyBuilder;

/**
 * The action key is built from ScanCallback's class, not this one, so both share one key
 * namespace.
 */
public abstract class ScanBroadcast
{
    /**
     * Key of the scan broadcast event.
     */
    public static final String SCAN_BROADCAST_ACTION = ExtraKeyBuilder.buildKey(
            ScanCallback.class, "SCAN_BROADCAST");
}
