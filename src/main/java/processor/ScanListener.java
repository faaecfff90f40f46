package processor;

/**
 * Told by an image processor when the scan of a still picture is done.
 */
public interface ScanListener {

    /** @param withResult whether the processor found anything */
    void onScanDone(boolean withResult);
}
