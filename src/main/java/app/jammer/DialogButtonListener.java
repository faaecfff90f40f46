package app.jammer;

import android.content.DialogInterface;

/**
 * A button of the demo dialog: kind 1 is the positive button, any other the neutral one.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DemoJammerDialog dialog;
    public final int kind;

    public DialogButtonListener(DemoJammerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        DialogListener listener = dialog.listener;
        if (listener != null) {
            listener.onDialogButton(dialog, kind == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
