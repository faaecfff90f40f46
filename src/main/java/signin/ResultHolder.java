package signin;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.Future;

/**
 * State of the sign-in screen that survives recreation: the background check and its task, and
 * the feature whose permissions are being asked for.
 */
public final class ResultHolder extends ViewModel {

    public MutableLiveData taskState;
    public Future runningTask;
    public SignInFeature pendingFeature;

    public final void setTaskState(SignInError state) {
        if (taskState == null) {
            taskState = new MutableLiveData(state);
        } else {
            taskState.setValue(state);
        }
    }
}
