package wrappers;

/**
 * The menu items of one menu of the history list (options menu or action mode) that change with
 * the list, and the action mode they belong to.
 */
public final class ScanWrapperScanners {

    public final int size;
    public Object actionMode;
    public Object responseItem;
    public Object testItem;
    public Object deleteItem;
    public Object exportItem;
    public Object resendItem;

    public ScanWrapperScanners(int size) {
        this.size = size;
    }
}
