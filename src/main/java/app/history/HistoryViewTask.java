/*
 * Deferred refresh of the history screen. Mode 0 first clears the list selection and replaces the
 * state's selected ids with an empty set. Both modes then refresh the title and views.
 */
package app.history;

import com.milerio.android.bluescanner.historyview.HistoryViewActivity;

import java.util.HashSet;

public final class HistoryViewTask implements Runnable {
    // 0 clears the selection before refreshing, any other value only refreshes.
    public final int mode;
    public final HistoryViewActivity activity;

    public HistoryViewTask(HistoryViewActivity historyViewActivity, int mode) {
        this.mode = mode;

        activity = historyViewActivity;
    }

    @Override
    public final void run() {
        HistoryViewActivity activity = this.activity;
        if (this.mode != 0) {
            activity.refreshTitleAndViews();
        } else {
            activity.selection.clearSelection();
            activity.state.selectedIds = new HashSet();
            activity.refreshTitleAndViews();
        }
    }
}
