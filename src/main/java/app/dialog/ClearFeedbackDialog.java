/*
 * Builds the confirmation dialog for deleting all feedback entries, handing OK to ConfirmDialog's
 * click handling.
 */
package app.dialog;

import android.app.AlertDialog;

import com.milerio.android.bluescanner.office.R;

import ui.dialog.ConfirmDialog;

public class ClearFeedbackDialog extends ConfirmDialog {
    public ClearFeedbackDialog() {
    }

    @Override
    public final AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_history_deleteFeedback_title);
        builder.setMessage(R.string.dialog_history_deleteAllFeedback_message);
        builder.setNegativeButton(R.string.commons_button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, this);
        return builder.create();
    }

    @Override
    public final String getDialogTag() {
        return "dlg_clear_feedback";
    }

    public ClearFeedbackDialog(int type) {
    }
}
