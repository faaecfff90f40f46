/*
 * Listener type that BaseDialog.onClick calls with the dialog, its interface and the clicked
 * button.
 */
package ui.dialog;

import android.content.DialogInterface;

public interface DialogClickListener extends DialogListener
{
    void onDialogClick(final BaseDialog dialog, final DialogInterface dialogInterface, final int which);
}
