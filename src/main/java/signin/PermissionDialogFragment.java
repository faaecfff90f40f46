package signin;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

import java.util.EnumSet;

import ui.dialog.BaseDialog;

/**
 * Shows the result of a permission request; with CANCEL it offers to ask again (OK) for the
 * feature. The arguments hold ARG_FEATURE (ordinal or -1), ARG_MESSAGE and ARG_CANCEL.
 */
public final class PermissionDialogFragment extends BaseDialog {

    /**
     * The empty constructor lets the system recreate the fragment, which then gets its state back
     * from the saved arguments.
     */
    public PermissionDialogFragment() {
    }

    public PermissionDialogFragment(SignInFeature feature, DialogMessageType message, EnumSet<DialogButton> buttons) {
        Bundle arguments = new Bundle();
        // A null feature is stored as -1, because a Bundle int cannot hold null.
        arguments.putInt("ARG_FEATURE", feature != null ? feature.ordinal() : -1);
        // Only the ordinal is saved, so the order of DialogMessageType's constants must stay the
        // same for buildDialog to find the right text.
        arguments.putInt("ARG_MESSAGE", message.ordinal());
        // Only whether CANCEL is present is kept, because OK is added in every case.
        arguments.putBoolean("ARG_CANCEL", buttons.contains(DialogButton.CANCEL));
        setArguments(arguments);
    }

    public final void show(FragmentActivity activity) {
        showIfAlive(activity);
    }

    @Override
    public final String getDialogTag() {
        return "dlg_permissions";
    }

    @Override
    public final Dialog buildDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        DialogMessageType message = DialogMessageType.values()[arguments.getInt("ARG_MESSAGE")];
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(message.messageResId);
        // The fragment itself receives the clicks of both buttons.
        builder.setPositiveButton(R.string.commons_button_ok, this);
        if (arguments.getBoolean("ARG_CANCEL")) {
            builder.setNegativeButton(android.R.string.cancel, this);
        }
        return builder.create();
    }
}
