/*
 * Finishes the host activity once a dialog is dismissed. Kind 0 expects a SettingsPasswordActivity
 * and every other kind a CameraXScannerActivity, so the host must be of the matching class or the
 * cast fails.
 */
package app.cf;

import android.app.Activity;
import android.content.DialogInterface;

import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;

public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int kind;

    public final Activity host;

    public DismissAction(Activity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                ((SettingsPasswordActivity)this.host).finish();
                break;
            default:
                ((CameraXScannerActivity)this.host).finish();
        }
    }
}
