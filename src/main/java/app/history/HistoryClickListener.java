/*
 * Click handler shared by the detail screen's two buttons. With mode 0 it flips the fragment's
 * expanded flag and redraws its views; otherwise it acts as a back press on the hosting activity,
 * and does nothing if the fragment has no activity.
 */
package app.history;

import android.view.View;

import androidx.activity.ComponentActivity;

public final class HistoryClickListener implements View.OnClickListener {
    // 0 toggles the expanded data view, any other value closes the screen.
    public final int mode;
    public final HistoryDetailFragment owner;

    public HistoryClickListener(HistoryDetailFragment historyDetailFragment, int mode) {
        this.mode = mode;
        this.owner = historyDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        HistoryDetailFragment historyDetailFragment = this.owner;
        if (mode != 0) {
            ComponentActivity activity = historyDetailFragment.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            return;
        }
        historyDetailFragment.dataExpanded = !historyDetailFragment.dataExpanded;
        historyDetailFragment.updateViews();
    }
}
