package app.hardware;

import app.logging.Logger;
import app.logging.LoggerProvider;

/**
 * This class inside packages ´app.hardware´ provides the realtime slot.
 */
public final class RealtimeSlot {
    /**
     * ScanController sets both flags just before each wrapper scanner starts.
     */
    public boolean live;
    public boolean continuous;

    public static final Logger logger = LoggerProvider.getLogger("RealtimeScanDataSlot");
}
