/*
 * Closes a dialog on any button click, ignoring which button was pressed: mode 0 cancels the
 * dialog and every other mode dismisses it.
 */
package feedback;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public DialogClickListener(int param) {
        this.mode = param;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                dialogInterface.cancel();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }

    }

    public final int mode;
}
