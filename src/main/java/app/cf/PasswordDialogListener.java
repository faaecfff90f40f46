/*
 * Runs the password dialog of SettingsPasswordActivity in one of two modes: setting or clearing a
 * stored password, or checking an entered one. onShow takes over the dialog's buttons so that
 * every press reaches onClick. onClick validates the fields, stores or compares the password
 * through the shared IdentifierEncoder and broadcasts a PasswordResult. On success or cancel it
 * dismisses the dialog and finishes the activity. A failed check leaves the dialog open with an
 * error view shown.
 */
package app.cf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.device.IdentifierEncoder;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.bluescanner.office.R;

public final class PasswordDialogListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final SettingsPasswordActivity activity;

    public final PasswordDialogMode mode;

    public PasswordDialogListener(SettingsPasswordActivity paramSettingsPasswordActivity, PasswordDialogMode paramPasswordDialogMode) {
        this.activity = paramSettingsPasswordActivity;
        this.mode = paramPasswordDialogMode;
    }

    @Override
    public void onClick(View paramView) {
        Button button1 = this.activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button button2 = this.activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button button3 = this.activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        int which;
        // Maps the pressed view back to a DialogInterface button constant. Any other view yields
        // 0, which matches no branch below, so nothing closes.
        if (button1 == paramView)
            which = DialogInterface.BUTTON_POSITIVE;
        else if (button2 == paramView)
            which = DialogInterface.BUTTON_NEGATIVE;
        else if (button3 == paramView)
            which = DialogInterface.BUTTON_NEUTRAL;
        else
            which = 0;

        boolean close = false;
        switch (mode) {
            case CHANGE_PASSWORD: {
                // Both error views start hidden on each press, so only the error from this press
                // stays visible.
                int emptyVisibility = View.GONE;
                int differentVisibility = View.GONE;
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // The encoder is created lazily and shared, and each branch repeats the check
                    // because any of them may be the first to run.
                    if (IdentifierEncoder.instance == null)
                        IdentifierEncoder.instance = new IdentifierEncoder(this.activity, SettingsPasswordActivity.DEFAULT_ENCODING);

                    IdentifierEncoder encoder = IdentifierEncoder.instance;
                    // Clearing writes an empty string with encoder.key, the same key
                    // ENTER_PASSWORD reads back.
                    encoder.prefs.putString("", encoder.key);
                    Toast.makeText(this.activity, R.string.commons_pwdDialog_toast_protectionSuspended, Toast.LENGTH_LONG).show();
                    SettingsPasswordActivity.sendBroadcast(this.activity, PasswordResult.PASSWORD_CLEARED);
                    close = true;
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    close = true;
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    String newPassword = this.activity.newPwdEdit.getText().toString();
                    String confirmedPassword = this.activity.confirmPwdEdit.getText().toString();
                    // An empty new password is rejected before the match test; a confirmation that
                    // differs shows differentPwdView instead.
                    if (newPassword == null || newPassword.isEmpty()) {
                        emptyVisibility = View.VISIBLE;
                    } else if (!newPassword.isEmpty() && newPassword.equals(confirmedPassword)) {
                        if (IdentifierEncoder.instance == null)
                            IdentifierEncoder.instance = new IdentifierEncoder(this.activity, SettingsPasswordActivity.DEFAULT_ENCODING);

                        IdentifierEncoder encoder = IdentifierEncoder.instance;
                        String knownPassword = encoder.encode(newPassword);
                        // If encoding yields nothing, an empty string is stored, as when clearing.
                        if (TextUtils.isEmpty(knownPassword))
                            encoder.prefs.putString("", encoder.key);
                        else
                            encoder.prefs.putString(knownPassword, encoder.key);
                        Toast.makeText(this.activity, R.string.commons_pwdDialog_toast_settingsProtected, Toast.LENGTH_LONG).show();
                        SettingsPasswordActivity.sendBroadcast(this.activity, PasswordResult.PASSWORD_CHANGED);
                        close = true;
                    } else {
                        differentVisibility = View.VISIBLE;
                    }
                }
                this.activity.emptyPwdView.setVisibility(emptyVisibility);
                this.activity.differentPwdView.setVisibility(differentVisibility);
                break;
            }
            case ENTER_PASSWORD:
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    close = true;
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    String userPassword = this.activity.pwdEdit.getText().toString();
                    if (IdentifierEncoder.instance == null)
                        IdentifierEncoder.instance = new IdentifierEncoder(this.activity, SettingsPasswordActivity.DEFAULT_ENCODING);

                    IdentifierEncoder encoder = IdentifierEncoder.instance;
                    String encodedUserPassword = encoder.encode(userPassword);
                    String knownPassword = ((SharedPreferences) encoder.prefs.preferences).getString(encoder.key, "");
                    // Passes when the encoded input and the stored value are both empty, or when
                    // they are equal after trimming. For example, a stored abc accepts an input
                    // whose encoding is abc with spaces around it.
                    if (TextUtils.isEmpty(encodedUserPassword) ? !TextUtils.isEmpty(knownPassword) : !encodedUserPassword.trim().equals(knownPassword.trim())) {
                        this.activity.invalidPwdView.setVisibility(View.VISIBLE);
                    } else {
                        SettingsPasswordActivity.sendBroadcast(this.activity, PasswordResult.PASSWORD_CORRECT);
                        this.activity.invalidPwdView.setVisibility(View.GONE);
                        close = true;
                    }
                }
                break;
        }

        // Errors and unmatched presses keep the dialog open for another try.
        if (!close)
            return;

        // The dialog is dismissed before the field is cleared, because the dismiss call goes
        // through that field.
        this.activity.dialog.dismiss();
        this.activity.dialog = null;
        this.activity.finish();
    }

    @Override
    public void onShow(DialogInterface paramDialogInterface) {
        // Only the activity's current dialog is wired. Replacing the buttons' click listeners
        // stops the AlertDialog from closing itself, so onClick decides when it closes.
        if (paramDialogInterface == this.activity.dialog) {
            this.activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
            this.activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(this);
            // The neutral button may be absent, so it is wired only when present.
            Button button = this.activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button != null)
                button.setOnClickListener(this);
        }
    }
}
