package app.actions;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.scan2.JsBridge;

/**
 * A view action that the form page asks for, run on the UI thread: kind 14 hides the soft
 * keyboard of an activity, kind 15 marks the form page as loaded.
 */
public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14: {
                Activity activity = (Activity) target;
                View focus = activity.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (focus != null && imm != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                break;
            }
            default:
                // the page is loaded: from now on a pause saves its state
                ((JsBridge) target).webFragment.loadPending = true;
                break;
        }
    }
}
