/*
 * Builds the confirmation dialog for deleting all history items, handing OK to ConfirmDialog's
 * click handling.
 */
package app.dialog;

import android.app.AlertDialog;

import com.milerio.android.bluescanner.office.R;

import ui.dialog.ConfirmDialog;

public class ClearHistoryDialog extends ConfirmDialog {
    public ClearHistoryDialog() {
    }

    @Override
    public final AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_history_deleteItems_title);
        builder.setMessage(R.string.dialog_history_deleteAllItems_message);
        builder.setNegativeButton(R.string.commons_button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, this);
        return builder.create();
    }

    @Override
    public final String getDialogTag() {
        return "dlg_clear_history";
    }

    public ClearHistoryDialog(int type) {
    }
}
