/*
 * Base for androidx dialog fragments whose subclasses build the Dialog and whose button clicks go
 * to a listener. With the no-argument constructor, the listener is the attached context when it
 * implements DialogListener, and it is cleared on detach. The other constructor keeps the given
 * listener across attach and detach. Clicks reach the listener only if it is a
 * DialogClickListener. Cancelling a ProgressDialog2 whose listener is a ConfirmDialogListener
 * stops the sign-in activity's running task.
 */
package ui.dialog;

import signin.ResultHolder;
import signin.SignInError;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import java.util.concurrent.Future;

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public final boolean autoDetach;
    public DialogListener listener;
    
    public BaseDialog() {
        this.autoDetach = true;
    }
    
    public BaseDialog(final DialogListener listener) {
        this.autoDetach = false;
        this.listener = listener;
    }
    
    public abstract Dialog buildDialog(final Bundle p0);
    
    public abstract String getDialogTag();
    
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        if (this.autoDetach && context instanceof DialogListener) {
            this.listener = (DialogListener)context;
        }
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        final DialogListener listener = this.listener;
        if (listener instanceof ConfirmDialogListener) {
            // Any ConfirmDialogListener listener is cast to SignInActivity, so another
            // implementation would throw ClassCastException here.
            final SignInActivity signInActivity = (SignInActivity)listener;
            signInActivity.getClass();
            if (this instanceof ProgressDialog2) {
                final Future future = signInActivity.viewModel.runningTask;
                if (future != null) {
                    // The task is interrupted if running. The view model then drops it and records
                    // STOPPED, but only when a task was present.
                    future.cancel(true);
                    final ResultHolder viewModel = signInActivity.viewModel;
                    viewModel.runningTask = null;
                    viewModel.setTaskState(SignInError.STOPPED);
                }
            }
        }
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final DialogListener listener = this.listener;
        if (listener instanceof DialogClickListener) {
            ((DialogClickListener)listener).onDialogClick(this, dialogInterface, which);
        }
    }
    
    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        return this.buildDialog(bundle);
    }
    
    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.autoDetach) {
            this.listener = null;
        }
    }
    
    public final void showIfAlive(final FragmentActivity fragmentActivity) {
        // A null, finishing or destroyed activity shows nothing and raises no error.
        if (fragmentActivity != null && !fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
            this.show(fragmentActivity.getSupportFragmentManager(), this.getDialogTag());
        }
    }
}
