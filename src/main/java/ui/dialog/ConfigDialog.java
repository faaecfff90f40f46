/*
 * Alert dialog configured from a DialogArgs read from the fragment arguments under
 * ARG_CREATE_STRUCT. For the title, the message and each of the three buttons, a positive value is
 * a resource id and -1 selects the inline text; any other value leaves that part out. Buttons
 * report clicks to this fragment, which BaseDialog forwards to its listener.
 */
package ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class ConfigDialog extends BaseDialog
{
    public String dialogTag;
    
    public ConfigDialog() {
    }
    
    public ConfigDialog(final DialogListener listener) {
        super(listener);
    }
    
    @Override
    public final Dialog buildDialog(final Bundle bundle) {
        final DialogArgs dialogArgs = (DialogArgs)requireArguments().getParcelable("ARG_CREATE_STRUCT");
        // The tag is set only here, so getDialogTag returns null until buildDialog has run,
        // including when showIfAlive passes it to show.
        this.dialogTag = dialogArgs.tag;
        final AlertDialog.Builder responseHelper = new AlertDialog.Builder(requireContext());
        final int titleRes = dialogArgs.titleRes;
        if (titleRes > 0) {
            responseHelper.setTitle(titleRes);
        }
        else if (titleRes == -1) {
            responseHelper.setTitle(dialogArgs.titleText);
        }
        final int messageRes = dialogArgs.messageRes;
        if (messageRes > 0) {
            responseHelper.setMessage(messageRes);
        }
        else if (messageRes == -1) {
            responseHelper.setMessage(dialogArgs.messageText);
        }
        final int positiveRes = dialogArgs.positiveRes;
        if (positiveRes > 0) {
            responseHelper.setPositiveButton(positiveRes, this);
        }
        else if (positiveRes == -1) {
            responseHelper.setPositiveButton(dialogArgs.positiveText, this);
        }
        final int negativeRes = dialogArgs.negativeRes;
        if (negativeRes > 0) {
            responseHelper.setNegativeButton(negativeRes, this);
        }
        else if (negativeRes == -1) {
            responseHelper.setNegativeButton(dialogArgs.negativeText, this);
        }
        final int neutralRes = dialogArgs.neutralRes;
        if (neutralRes > 0) {
            responseHelper.setNeutralButton(neutralRes, this);
        }
        else if (neutralRes == -1) {
            responseHelper.setNeutralButton(dialogArgs.neutralText, this);
        }
        final int themeRes = dialogArgs.themeRes;
        if (themeRes > 0) {
            // The theme is applied to the builder's context, and only for a positive id.
            responseHelper.getContext().setTheme(themeRes);
        }
        setCancelable(dialogArgs.cancelable);
        // A dialog that cannot be cancelled must not close on an outside touch, so the flag is
        // forced off; this changes the args object itself.
        if (!dialogArgs.cancelable && dialogArgs.touchOutsideCancels) {
            dialogArgs.touchOutsideCancels = false;
        }
        final Dialog buildDialog = responseHelper.create();
        // The outside-touch setting is applied to the created dialog, after cancelable was set on
        // the fragment.
        buildDialog.setCanceledOnTouchOutside(dialogArgs.touchOutsideCancels);
        return buildDialog;
    }
    
    @Override
    public final String getDialogTag() {
        return this.dialogTag;
    }
}
