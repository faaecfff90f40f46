package app.common;

import app.scan3.ScannerModule;

import java.util.HashMap;

/**
 * The process-wide registry of the scanner modules, by module name, and of the realtime scan slot
 * that the scan screen hands to the running scanner.
 */
public class ActivityCallback {
    private static ActivityCallback instance;

    public final HashMap<String, ScannerModule> modules = new HashMap<>();
    /** The same map as modules, as the proxy screen looks modules up by key. */
    public final HashMap<String, ScannerModule> scanners = modules;
    public Object realtimeSlot;

    public static synchronized ActivityCallback getInstance() {
        if (instance == null) {
            instance = new ActivityCallback();
        }
        return instance;
    }
}
