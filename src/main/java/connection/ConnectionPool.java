package connection;

import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import cloudsync.ResultCallback;
import signin.SignInError;

/**
 * Receives the result of sharing the image upload folder that the sign-in screen created (kind 10):
 * a shared folder counts as found; unknown hosts and timeouts are network trouble, anything else a
 * folder error.
 */
public final class ConnectionPool implements ResultCallback<Object> {

    public final int kind;
    public final SignInActivity activity;

    public ConnectionPool(int kind, SignInActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object permission) {
        activity.viewModel.runningTask = null;
        activity.viewModel.setTaskState(SignInError.GOOGLE_FOLDER_FOUND);
    }

    @Override
    public void onFailure2(Throwable error) {
        if (!(error instanceof UnknownHostException) && !(error instanceof TimeoutException)) {
            activity.viewModel.runningTask = null;
            activity.viewModel.setTaskState(SignInError.GOOGLE_FOLDER_ERROR);
        } else {
            activity.viewModel.setTaskState(SignInError.GOOGLE_NETWORK_ISSUE);
        }
    }
}
