package app.scan3;

/**
 * Receives scan results, scan errors and the end of scanning.
 */
public interface ScanListener
{
    /**
     * Called once per result. Errors and the end of scanning come through the other two methods.
     */
    void onResult(ScanResult result);

    void onError(ScanException e);

    void onFinished();
}
