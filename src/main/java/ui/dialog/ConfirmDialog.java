/*
 * Base for framework dialog fragments whose subclasses create an AlertDialog and which take their
 * host from the attached activity or context. Clicks act only when the host is a ConfirmHost. A
 * positive click on a ClearHistoryDialog submits a DELETE_DATA job, and on a ClearFeedbackDialog a
 * DELETE_FEEDBACK job, to the shared HistoryEnvironment. Cancel does nothing, and the host is
 * cleared on detach.
 */
package ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import app.connection.HistoryEnvironment;
import app.db.job.DbJob;
import app.db.job.DbJobCommand;
import app.dialog.ClearFeedbackDialog;
import app.dialog.ClearHistoryDialog;

import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;

public abstract class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public DialogHost host;
    /**
     * Only one constructor exists and it sets this to true, so the host always follows attach and
     * detach.
     */
    public final boolean autoDetach;
    
    public ConfirmDialog() {
        this.autoDetach = true;
    }
    
    public abstract AlertDialog createDialog();
    
    public abstract String getDialogTag();
    
    // onAttach(Context) only exists from API 23 on
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // On 23 and later the Context overload sets the host, so this overload assigns it only on
        // older versions.
        if (Build.VERSION.SDK_INT < 23 && this.autoDetach && activity instanceof DialogHost) {
            this.host = (DialogHost)activity;
        }
    }
    
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        if (this.autoDetach && context instanceof DialogHost) {
            this.host = (DialogHost)context;
        }
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final DialogHost host = this.host;
        if (host instanceof ConfirmHost) {
            // Any ConfirmHost is cast to PreferencesActivity_History, so another implementation
            // would throw ClassCastException.
            final PreferencesActivity_History preferencesActivity_History = (PreferencesActivity_History)host;
            preferencesActivity_History.getClass();
            if (this instanceof ClearHistoryDialog) {
                // Only the positive button starts the deletion.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final HistoryEnvironment instance = HistoryEnvironment.getInstance();
                    final DbJob dbJob = new DbJob(DbJobCommand.DELETE_DATA);
                    // No id list is given to the delete job.
                    dbJob.ids = null;
                    instance.submitTask(dbJob);
                }
            }
            else if (this instanceof ClearFeedbackDialog && which == DialogInterface.BUTTON_POSITIVE) {
                final HistoryEnvironment instance2 = HistoryEnvironment.getInstance();
                final DbJob dbJob2 = new DbJob(DbJobCommand.DELETE_FEEDBACK);
                dbJob2.ids = null;
                instance2.submitTask(dbJob2);
            }
        }
    }
    
    /**
     * Cancelling does nothing, and super is not called.
     */
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
    }
    
    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        return this.createDialog();
    }
    
    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.autoDetach) {
            this.host = null;
        }
    }
    
    public final void showIfAlive(final Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Uses the framework fragment manager, matching this android.app fragment type.
            this.show(activity.getFragmentManager(), this.getDialogTag());
        }
    }
}
