package tasks;

import com.milerio.android.bluescanner.historyview.HistoryViewActivity;

import history.SelectionManager;

/**
 * Task of kind 8, posted once a restored selection of the history list is in place: redraws the
 * rows with their checked state and the action mode's title and items.
 */
public final class SelectionRestoreTask implements Runnable {

    public final int kind;
    public final SelectionManager selection;

    public SelectionRestoreTask(int kind, SelectionManager selection) {
        this.kind = kind;
        this.selection = selection;
    }

    @Override
    public void run() {
        selection.adapter.notifyDataSetChanged();
        HistoryViewActivity activity = selection.activity;
        activity.refreshMenus(activity.actionMenuItems);
    }
}
