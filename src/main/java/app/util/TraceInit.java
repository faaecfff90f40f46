package app.util;

import android.util.Log;

/**
 * Reads the trace level once, before the first section is chosen: verbose logging of the
 * "DetectorTrace" tag turns tracing on (adb shell setprop log.tag.DetectorTrace VERBOSE).
 */
public final class TraceInit {
    public static boolean done;

    private TraceInit() {
    }

    public static synchronized void check() {
        if (!done) {
            TraceConfig.value = Log.isLoggable("DetectorTrace", Log.VERBOSE) ? 1 : 0;
            done = true;
        }
    }
}
