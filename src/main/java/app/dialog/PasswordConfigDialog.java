/*
 * Shows a password dialog that either asks for a password or sets one, configured by a Bundle of
 * enum ordinals. The static show methods build the arguments (mode, behavior, plus either user
 * data or an intent) and pass them to showDialog. showDialog attaches them and shows the
 * non-cancelable dialog only while the activity is alive. createDialog, getBehavior and
 * notifyResult each wrap the arguments lazily in a MultiPurposeHolder, reading its first, second
 * and third fields as mode, behavior and user-data bundle. OK goes to OnDialogClickListener;
 * Cancel goes to DialogClickListener kind 0, which calls notifyResult(CANCELED).
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.MultiPurposeHolder;
import com.milerio.android.bluescanner.office.R;
import ui.dialog.ConfirmDialog;
import ui.dialog.DialogHost;

public class PasswordConfigDialog extends ConfirmDialog {
    public static final int RESULT_CANCELED = 0;

    /**
     * Built from getArguments on first use by whichever reader runs first, then reused, so
     * arguments must be set before any of them runs.
     */
    public MultiPurposeHolder args = null;
    /**
     * Visible only in SET_PASSWORD mode, for repeating the new password; hidden when prompting.
     */
    public EditText confirmField = null;
    public TextView messageView = null;
    public EditText passwordField = null;

    /**
     * Prompt mode with NOTIFY_LISTENER; the optional bundle is stored only when non-null and comes
     * back to the listener in onResult.
     */
    public static void showPrompt(final Activity activity, final Bundle bundle) {
        final PasswordConfigDialog dialog = new PasswordConfigDialog();
        final PasswordMode prompt = PasswordMode.PROMPT_PASSWORD;
        final PasswordBehavior notifyListener = PasswordBehavior.NOTIFY_LISTENER;
        final Bundle arguments = new Bundle();
        arguments.putInt("ARG_MODE", prompt.ordinal());
        arguments.putInt("ARG_BEHAVIOR", notifyListener.ordinal());
        if (bundle != null) {
            arguments.putBundle("ARG_USER_DATA", bundle);
        }
        dialog.showDialog(activity, arguments);
    }

    /**
     * Prompt mode with START_INTENT; the intent is stored under ARG_INTENT and no user-data bundle
     * is set.
     */
    public static void showStartIntent(final Activity activity, final Intent intent) {
        final PasswordConfigDialog dialog = new PasswordConfigDialog();
        final PasswordMode prompt = PasswordMode.PROMPT_PASSWORD;
        final PasswordBehavior startIntent = PasswordBehavior.START_INTENT;
        final Bundle arguments = new Bundle();
        arguments.putInt("ARG_MODE", prompt.ordinal());
        arguments.putInt("ARG_BEHAVIOR", startIntent.ordinal());
        arguments.putParcelable("ARG_INTENT", intent);
        dialog.showDialog(activity, arguments);
    }

    @Override
    public final AlertDialog createDialog() {
        if (this.args == null) {
            this.args = new MultiPurposeHolder(this.getArguments());
        }

        // Holds the dialog mode, which picks the message, the confirm field's visibility and the
        // title below.
        PasswordMode behavior = (PasswordMode) this.args.first;
        Activity activity = this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_lock_config, null);
        this.messageView = (TextView) view.findViewById(R.id.dialog_lockConfig_tvMessage);
        this.passwordField = (EditText) view.findViewById(R.id.dialog_lockConfig_edPassword);
        this.confirmField = (EditText) view.findViewById(R.id.dialog_lockConfig_edPasswordConfirm);
        switch (behavior) {
            case PROMPT_PASSWORD:
                this.messageView.setText(R.string.dialog_lockConfig_tvMessage_prompt_text);
                this.confirmField.setVisibility(View.GONE);
                break;
            case SET_PASSWORD:
                this.messageView.setText(R.string.dialog_lockConfig_tvMessage_change_text);
                this.confirmField.setVisibility(View.VISIBLE);
                break;
        }
        builder.setView(view);
        switch (behavior) {
            case PROMPT_PASSWORD:
                builder.setTitle(R.string.dialog_lockConfig_title_prompt);
                break;
            case SET_PASSWORD:
                builder.setTitle(R.string.dialog_lockConfig_title_change);
                break;
            // Any mode other than the two handled ones stops dialog creation with a
            // RuntimeException.
            default:
                throw new RuntimeException("Internal Error: unsupported mode");
        }
        // The mode travels with this dialog to the OK handler, so the handler can act per mode.
        builder.setPositiveButton(R.string.button_ok, new OnDialogClickListener(0, this, behavior));
        builder.setNegativeButton(R.string.button_cancel, new DialogClickListener(0, this));
        return builder.create();
    }

    @Override
    public final String getDialogTag() {
        return "config_password_dialog";
    }

    /**
     * Reads the behavior from the holder's second field, building the holder first if needed.
     */
    public final PasswordBehavior getBehavior() {
        if (this.args == null) {
            this.args = new MultiPurposeHolder(this.getArguments());
        }
        return (PasswordBehavior) this.args.second;
    }

    public final void notifyResult(final PasswordResult passwordResult) {
        final DialogHost host = this.host;
        // Hosts that do not implement PasswordResultListener get no result; the call ends
        // silently.
        if (host instanceof PasswordResultListener) {
            final PasswordResultListener listener = (PasswordResultListener) host;
            if (this.args == null) {
                this.args = new MultiPurposeHolder(this.getArguments());
            }
            listener.onResult(passwordResult, (Bundle) this.args.third);
        }
    }

    public final void showDialog(final Activity activity, final Bundle arguments) {
        // For a null, finishing or destroyed activity nothing happens: arguments are not set and
        // no dialog is shown.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            this.setArguments(arguments);
            // Non-cancelable, so the dialog is meant to close through its OK or Cancel buttons.
            this.setCancelable(false);
            this.showIfAlive(activity);
        }
    }
}
