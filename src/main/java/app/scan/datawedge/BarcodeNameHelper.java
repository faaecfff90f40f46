package app.scan.datawedge;

import app.scan3.ScanData;
import app.scan3.ScanResultData;

/**
 * Text forms of scan data.
 */
public final class BarcodeNameHelper {

    private BarcodeNameHelper() {
    }

    /**
     * The values of the data's results, one a line, skipping null results and values; empty when
     * there are none.
     */
    public static String toDataString(ScanData data) {
        StringBuilder text = new StringBuilder();
        if (data != null && data.results != null) {
            for (ScanResultData result : data.results) {
                if (result != null && result.value != null) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(result.value);
                }
            }
        }
        return text.toString();
    }
}
