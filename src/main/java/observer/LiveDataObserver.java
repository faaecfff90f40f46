package observer;

import androidx.lifecycle.Observer;

import com.milerio.android.bluescanner.office.accounts.SignInActivity;

/**
 * Live data observer chosen by kind. Kind 18: the state of the sign-in screen's background check;
 * the screen shows the account's status again.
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
        if (kind == 18) {
            SignInActivity activity = (SignInActivity) target;
            if (activity.sheetsStatus != null) {
                activity.refreshStatus();
            }
        }
    }
}
