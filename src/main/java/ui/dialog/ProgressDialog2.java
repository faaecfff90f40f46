/*
 * Progress dialog that shows a progress-bar layout under the fixed tag dlg_progress and ignores
 * touches outside it.
 */
package ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.milerio.android.bluescanner.office.R;

public class ProgressDialog2 extends BaseDialog
{
    @Override
    public final Dialog buildDialog(final Bundle bundle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(R.layout.commons_dialog_progressbar);
        final Dialog buildDialog = builder.create();
        // An outside touch does not close it, but a cancel still reaches BaseDialog.onCancel,
        // which stops a running sign-in task.
        buildDialog.setCanceledOnTouchOutside(false);
        return buildDialog;
    }
    
    @Override
    public final String getDialogTag() {
        return "dlg_progress";
    }
}
