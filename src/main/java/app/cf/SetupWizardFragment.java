/*
 * Fragment that ObjectPagerAdapter builds for each position, inflating a fixed layout. As a focus
 * listener it hides the soft keyboard when an EditText loses focus; as a touch listener it lets
 * every touch pass through.
 */
package app.cf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milerio.android.bluescanner.office.R;
import g3.t_2;

public class SetupWizardFragment extends t_2 implements View.OnTouchListener, View.OnFocusChangeListener {
    /**
     * Passing false keeps the inflated view detached; the container only supplies layout
     * parameters.
     */
    @Override
    public final View S(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned as this fragment's view.
        return inflater.inflate(R.layout.abstract_setup_wizard_fragment, container, false);
    }

    @Override
    public final void Q(Bundle savedInstanceState) {
        super.Q(savedInstanceState);
        n0();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the view's normal handling still runs.
        return false;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (view instanceof EditText && !hasFocus) {
            // p() may return null, in which case the keyboard is left alone.
            Activity activity = p();
            if (activity != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
