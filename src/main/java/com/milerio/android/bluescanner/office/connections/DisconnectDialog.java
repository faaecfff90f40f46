/*
 * Builds the yes/no confirmation shown before disconnecting a connection. It takes the title from
 * resources and picks the sheet or the server message text from the connection type stored in its
 * arguments.
 */
package com.milerio.android.bluescanner.office.connections;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import com.milerio.android.bluescanner.office.R;
import ui.dialog.BaseDialog;

public class DisconnectDialog extends BaseDialog {
    public DisconnectDialog() {
    }

    public DisconnectDialog(int i) {
    }

    @Override
    public final String getDialogTag() {
        return "dlg_disconnect";
    }

    @Override
    public final Dialog buildDialog(Bundle savedInstanceState) {

        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String dialog_title = context.getString(R.string.dialog_disconnect_title);
        String message;
        // The arguments must hold ARG_CONNECTION_TYPE as a ConnectionType ordinal, plus
        // ARG_CONNECTION_NAME and ARG_CONNECTION_ID, which fill the message's format placeholders.
        // A missing type key reads as 0, which is STO_SERVER, and a missing arguments bundle
        // throws here.
        ConnectionType connType = ConnectionType.values()[getArguments().getInt("ARG_CONNECTION_TYPE")];
        switch (connType) {
            case GOOGLE_SHEETS:
                message = context.getString(R.string.dialog_disconnect_sheet_message,
                        getArguments().getString("ARG_CONNECTION_NAME"),
                        getArguments().getString("ARG_CONNECTION_ID"));
                break;

            case STO_SERVER:
            default:
                message = context.getString(R.string.dialog_disconnect_message,
                        getArguments().getString("ARG_CONNECTION_NAME"),
                        getArguments().getString("ARG_CONNECTION_ID"));
                break;
        }

        // Setup/initialize the dialog message
        builder.setTitle(dialog_title);
        builder.setMessage(message);
        // Both buttons use this dialog as their click listener, so the yes and the no choice both
        // reach its click handling.
        builder.setPositiveButton(R.string.commons_button_yes, this);
        builder.setNegativeButton(R.string.commons_button_no, this);

        return builder.create();
    }

}
