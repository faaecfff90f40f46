// Stand-in for the Urovo scan service API (android.device), which only Urovo devices carry in their system image.
// Without a Urovo device (the default) openScanner throws, as the probe of the app expects on other devices.
package android.device;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    /** Whether a Urovo scan engine is present; false on any other device. */
    public static boolean deviceAvailable = false;

    /** Parameter ids of the broadcast action and of the extra that carries the data. */
    public static final int ACTION_PARAMETER = 200000;
    public static final int DATA_KEY_PARAMETER = 200002;

    static final Map<Integer, String> stringParameters = new HashMap<>();
    static final Map<Integer, Integer> intParameters = new HashMap<>();
    static {
        stringParameters.put(ACTION_PARAMETER, "android.intent.ACTION_DECODE_DATA");
        stringParameters.put(DATA_KEY_PARAMETER, "barcode_string");
    }

    boolean open;
    boolean decoding;
    byte[] lastImage;

    public boolean openScanner() {
        if (!deviceAvailable) {
            throw new UnsupportedOperationException("No Urovo scan service on this device");
        }
        open = true;
        return true;
    }

    public boolean closeScanner() {
        open = false;
        decoding = false;
        return true;
    }

    public boolean startDecode() {
        decoding = open;
        return decoding;
    }

    public boolean stopDecode() {
        decoding = false;
        return true;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) values[i] = stringParameters.get(ids[i]);
        return values;
    }

    public int[] getParameterInts(int[] ids) {
        int[] values = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Integer value = intParameters.get(ids[i]);
            values[i] = value != null ? value : 0;
        }
        return values;
    }

    public int setParameterInts(int[] ids, int[] values) {
        for (int i = 0; i < ids.length && i < values.length; i++) intParameters.put(ids[i], values[i]);
        return 0;
    }

    /** The image of the last decoded symbol, or null when the engine kept none. */
    public byte[] getLastDecImage(int quality) {
        return lastImage;
    }
}
