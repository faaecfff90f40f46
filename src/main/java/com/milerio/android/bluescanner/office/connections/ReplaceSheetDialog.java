/*
 * Builds a yes/no dialog asking whether to replace a sheet. The listener given to the constructor
 * is passed to BaseDialog, and the no-argument constructor passes null.
 */
package com.milerio.android.bluescanner.office.connections;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import com.milerio.android.bluescanner.office.R;
import ui.dialog.BaseDialog;
import ui.dialog.DialogListener;

public class ReplaceSheetDialog extends BaseDialog {

    public ReplaceSheetDialog() {
        super(null);
    }

    public ReplaceSheetDialog(DialogListener listener) {
        super(listener);
    }

    @Override
    public final String getDialogTag() {
        return "dlg_replace_sheet";
    }

    @Override
    public final Dialog buildDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        String title = this.getString(R.string.sheet_connection__dialog_replace_sheet_title);
        String message = this.getString(R.string.sheet_connection__dialog_replace_sheet_message);

        // Setup/initialize the dialog message
        builder.setTitle(title);
        builder.setMessage(message);
        // No is given a null listener, so it only dismisses the dialog; only Yes reaches this
        // dialog's click handling.
        builder.setNegativeButton(R.string.commons_button_no, null);
        builder.setPositiveButton(R.string.commons_button_yes, this);

        return builder.create();
    }
}
