package observer;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import signin.SignInError;
import ui.dialog.ProgressDialog2;

/**
 * Live data observer chosen by kind. Kind 18: the state of the sign-in screen's background
 * checks; a progress dialog (its back key stops the check) is shown while one runs, and the
 * account's status is shown again when it ends.
 */
public final class LiveDataObserver implements Observer<Object> {

    public final int kind;
    public final Object target;

    public LiveDataObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        if (kind != 18) {
            return;
        }
        SignInActivity activity = (SignInActivity) target;
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg_progress");
        boolean running = value == SignInError.GOOGLE_ACCESS_TASK_STARTED || value == SignInError.GOOGLE_FOLDER_TASK_STARTED;
        if (running && progress == null) {
            new ProgressDialog2().showIfAlive(activity);
        } else if (!running && progress != null) {
            progress.dismissAllowingStateLoss();
        }
        if (!running && activity.sheetsStatus != null) {
            activity.refreshStatus();
        }
    }
}
