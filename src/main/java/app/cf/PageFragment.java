package app.cf;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import g3.t_2;

/**
 * Base page whose host activity must implement Channel. Attaching to any other activity throws.
 */
public abstract class PageFragment extends t_2 {
    public Channel listener;

    @Override
    public void O(Activity activity) {
        y0 = true;
        // Below API 23 the listener is attached here. Otherwise P attaches it, so it never happens
        // twice.
        if (Build.VERSION.SDK_INT < 23) {
            attachListener(activity);
        }
    }

    @Override
    public void P(FragmentActivity activity) {
        super.P(activity);
        attachListener(activity);
    }

    @Override
    public final void V() {
        // Clears the host reference, so listener stays null until the next attach.
        y0 = true;
        this.listener = null;
    }

    public final void attachListener(Activity activity) {
        if (!(activity instanceof Channel)) {
            throw new RuntimeException("Internal Error: " + activity.toString() + " must implement PageFragment.InteractionListener");
        }
        this.listener = (Channel)activity;
    }

    public boolean handlesBackPress() {
        return false;
    }

    public void onBackPressed() {
    }
}
