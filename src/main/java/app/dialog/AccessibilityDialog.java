/*
 * Shows a dialog that cannot be dismissed by cancelling, asking the user to agree to open the
 * system accessibility settings on behalf of a GlobalScanKeyPreference. Agreeing launches the
 * settings screen. Cancelling resets the preference's spinner to its first entry. Both buttons
 * clear the preference's clearRequested flag and close the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import app.contents.ContentsAdapter;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preference.GlobalScanKeyPreference;

import widget.IabClient;

public class AccessibilityDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static final int DEFAULT_TYPE = 0;
    /**
     * Has to be set before a button is pressed. While it is null, clicks do nothing.
     */
    public GlobalScanKeyPreference preference;

    public AccessibilityDialog() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Without an attached activity or a preference the click is ignored entirely, including
        // the dismiss.
        if (getActivity() != null && this.preference != null) {
            // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. Any other value
            // only dismisses.
            if (i == -1) {
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                // The preference's own context starts the settings activity.
                Context context = this.preference.getContext();
                context.startActivity(intent);
                this.preference.clearRequested = false;
            } else if (i == -2) {
                IabClient iabClient = this.preference.spinnerHolder;
                // setSelection(0) is called only when the adapter has items, avoiding a selection
                // in an empty spinner.
                if (((ContentsAdapter) iabClient.adapter).getCount() > 0) {
                    ((Spinner) iabClient.spinner).setSelection(0);
                }
                this.preference.clearRequested = false;
            }
            dialogInterface.dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_accessibility_title);
        builder.setPositiveButton(R.string.dialog_accessibility_btAgree, this);
        builder.setNegativeButton(R.string.commons_button_cancel, this);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_accessibility, null));
        // With cancelable false, back presses and outside touches do not close the dialog, so the
        // user must pick one of the two buttons.
        setCancelable(false);
        return builder.create();
    }

    public AccessibilityDialog(int type) {
    }
}
