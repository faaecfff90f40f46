// Stand-in for the Datalogic decode SDK (com.datalogic.decode), which only Datalogic devices carry.
// Without a Datalogic device (the default) the constructor throws, as the SDK does on other devices.
package com.datalogic.decode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeManager {
    /** Whether a Datalogic scan engine is present; false on any other device. */
    public static boolean deviceAvailable = false;

    /** The scanner configuration, by property name. */
    public final Map<String, Object> configuration = new HashMap<>();

    final List<ReadListener> readListeners = new ArrayList<>();
    final List<StartListener> startListeners = new ArrayList<>();
    final List<StopListener> stopListeners = new ArrayList<>();
    final List<TimeoutListener> timeoutListeners = new ArrayList<>();
    final List<FrameCaptureListener> frameListeners = new ArrayList<>();
    boolean decoding;

    public BarcodeManager() {
        if (!deviceAvailable) {
            throw new UnsupportedOperationException("No Datalogic scan engine on this device");
        }
    }

    /** Starts the scan engine; it stays on until stopDecode. */
    public int startDecode() {
        if (!decoding) {
            decoding = true;
            for (StartListener l : new ArrayList<>(startListeners)) l.onScanStarted();
        }
        return 0;
    }

    public int stopDecode() {
        if (decoding) {
            decoding = false;
            for (StopListener l : new ArrayList<>(stopListeners)) l.onScanStopped();
        }
        return 0;
    }

    public int addReadListener(ReadListener l) { readListeners.add(l); return 0; }
    public int removeReadListener(ReadListener l) { readListeners.remove(l); return 0; }
    public int addStartListener(StartListener l) { startListeners.add(l); return 0; }
    public int removeStartListener(StartListener l) { startListeners.remove(l); return 0; }
    public int addStopListener(StopListener l) { stopListeners.add(l); return 0; }
    public int removeStopListener(StopListener l) { stopListeners.remove(l); return 0; }
    public int addTimeoutListener(TimeoutListener l) { timeoutListeners.add(l); return 0; }
    public int removeTimeoutListener(TimeoutListener l) { timeoutListeners.remove(l); return 0; }
    public int addFrameCaptureListener(FrameCaptureListener l) { frameListeners.add(l); return 0; }
    public int removeFrameCaptureListener(FrameCaptureListener l) { frameListeners.remove(l); return 0; }
}
