package app.scan.datawedge;

import app.hardware.ScanButton;
import app.hardware.ViewType;
import app.scan2.JsBridge;
import app.scan2.ScanKind;
import app.scan2.ScanRequest;

import com.milerio.android.bluescanner.scanview.ScanViewActivity;

/**
 * Runs a request on the UI thread; kind 6: the form page asks for a barcode for one of its fields.
 */
public final class ItemHandler implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ItemHandler(Object owner, Object argument, int kind, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
            default: {
                JsBridge bridge = (JsBridge) owner;
                // the result goes to the field named by the request id
                bridge.webFragment.pickerAction = new ScanRequest(ScanKind.BARCODE, (String) argument);
                ScanViewActivity activity = (ScanViewActivity) bridge.webFragment.host;
                if (activity != null) {
                    activity.navigator.startScan(ViewType.FORM_VIEW, ScanButton.BarcodeScannerButton, null);
                }
                break;
            }
        }
    }
}
