/*
 * Runs on the UI thread and changes how much screen chrome is shown: mode 0 sets the visibility of
 * the fragment's toolbar, while any other mode shows or hides the activity's action bar together
 * with the status and navigation bars and records the outcome in the fragment's fullscreen flag.
 */
package app.scan2;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows or hides the toolbar, or the action bar together with the system bars.
 */
public final class UiToggleTask implements Runnable
{
    public final int mode;

    public final JsBridge bridge;

    public final boolean hidden;

    public UiToggleTask(JsBridge bridge, boolean hidden, int mode)
    {
        this.mode = mode;
        this.bridge = bridge;
        this.hidden = hidden;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:  toggleToolbar(); return;
            default: toggleActionBar(); return;
        }
    }

    void toggleToolbar()
    {
        JsBridge thiz = bridge;
        // GONE rather than INVISIBLE, so the hidden toolbar also gives up its layout space.
        thiz.webFragment.toolbar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    void toggleActionBar()
    {
        JsBridge thiz = bridge;
        ScanViewEditFormFragment webFragment = thiz.webFragment;

        AppCompatActivity activity = (AppCompatActivity) webFragment.getActivity();
        if (activity == null)
            return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;

        if (!hidden)
        {
            actionBar.show();

            Activity parent = webFragment.getActivity();
            if (parent != null)
            {
                // setSystemUiVisibility replaces the whole flag set, so passing only LAYOUT_STABLE
                // clears the immersive, fullscreen and hide-navigation flags that hiding had set.
                parent.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                webFragment.fullscreen = false;
            }
        }
        else
        {
            actionBar.hide();

            Activity parent = webFragment.getActivity();
            if (parent != null) {
                // IMMERSIVE together with HIDE_NAVIGATION keeps the bars hidden while the user
                // touches the page; the LAYOUT flags lay the content out under the bars, so it
                // does not jump when they reappear.
                parent.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                webFragment.fullscreen = true;
            }
        }
    }
}
