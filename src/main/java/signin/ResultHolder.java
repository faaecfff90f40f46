package signin;

import android.os.Looper;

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

    /** Also callable from a background thread; the value then arrives on the main thread. */
    public final void setTaskState(SignInError state) {
        if (taskState == null) {
            taskState = new MutableLiveData(state);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            taskState.setValue(state);
        } else {
            taskState.postValue(state);
        }
    }
}
