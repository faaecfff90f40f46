package ui.dialog;

import alert.DialogParams;

import android.app.Dialog;
import android.os.Bundle;

import billing.client.ResponseHelper;

import com.milerio.android.bluescanner.office.R;

/**
 * Progress dialog with a fixed layout and the tag "dlg_progress".
 */
public class ProgressDialog2 extends BaseDialog
{
    @Override
    public final Dialog buildDialog(final Bundle bundle) {
        final ResponseHelper responseHelper = new ResponseHelper(this.activityContext());
        final DialogParams dialogParams = (DialogParams)responseHelper.target;
        dialogParams.view = null;
        dialogParams.viewLayoutRes = R.layout.commons_dialog_progressbar;
        final Dialog buildDialog = responseHelper.buildDialog();
        // Only back can cancel it, which makes BaseDialog.onCancel stop a running sign-in task.
        buildDialog.setCanceledOnTouchOutside(false);
        return buildDialog;
    }
    
    @Override
    public final String getDialogTag() {
        return "dlg_progress";
    }
}
