package app.hardware;

import app.scan3.ScanException;

/**
 * ScanController sends results with a last item to showResult and empty scans to onResult.
 */
public interface ScanCallback {

    /**
     * Listener to scanning results.
     */
    void onResult(ScanResult result);

    /**
     * Callback method on a successfully scanned code for display purpose.
     */
    void showResult(ScanResult result);

    /**
     * Callback method when an error occurred.
     *
     * @param error a given instance of `ScanException`.
     */
    void onError(ScanException error);
}
