/*
 * Base fragment that requires its host activity to implement Channel when attached, and keeps the
 * host in listener until onDetach clears it.
 */
package app.cf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

public abstract class PageFragment extends Fragment {
    public Channel listener;

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the listener is attached here. Otherwise onAttach(Context) attaches it, so it never happens
        // twice.
        if (Build.VERSION.SDK_INT < 23) {
            attachListener(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an activity is skipped, which leaves listener unset.
        if (context instanceof Activity) {
            attachListener((Activity) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public final void attachListener(Activity activity) {
        // A host that is not a Channel fails at attach time instead of at first use.
        if (!(activity instanceof Channel)) {
            throw new RuntimeException("Internal Error: " + activity.toString() + " must implement PageFragment.InteractionListener");
        }
        this.listener = (Channel)activity;
    }

    /**
     * By default back presses are not taken and onBackPressed does nothing; subclasses override
     * both.
     */
    public boolean handlesBackPress() {
        return false;
    }

    public void onBackPressed() {
    }
}
