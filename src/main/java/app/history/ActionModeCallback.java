/*
 * Bridges the list's contextual action mode to the attached history activity. Each ActionMode
 * callback forwards to the activity's method of the same name, and toggleSelection flips a
 * record's row id in the shared state's selectedIds set, then refreshes the action menu. The
 * activity field must be set before any callback runs, since every method dereferences it.
 */
package app.history;

import history.SelectionManager;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.milerio.android.bluescanner.historyview.HistoryViewActivity;

import app.db.job.ScanRecord;

/**
 * A implementation of listener for contextual mode action callbacks
 */
public final class ActionModeCallback implements ActionMode.Callback {

    /** The attached History View activity */
    public HistoryViewActivity activity;
    /** The selection of the history list */
    public final SelectionManager selector;

    /**
     * Default Action Mode Callback constructor
     * @param selection The selection of the history list
     */
    public ActionModeCallback(SelectionManager selection) {
        super();
        this.selector = selection;
    }

    public final void toggleSelection(ActionMode mode, int position, long id, boolean checked) {
        final HistoryViewActivity activity = this.activity;
        final ScanRecord current = activity.adapter.getItem(position);
        // getItem returns null for a position outside the list, so such a toggle changes nothing.
        if (current != null) {
            final HistoryViewState state = activity.state;
            final Long rowId = current.rowId;
            // Selection is keyed by row id rather than position, and a second toggle on the same
            // record removes it.
            if (state.selectedIds.contains(rowId)) {
                state.selectedIds.remove(rowId);
            } else {
                state.selectedIds.add(rowId);
            }
            activity.refreshMenus(activity.actionMenuItems);
        }
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return this.activity.onActionItemClicked(mode, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return this.activity.onCreateActionMode(mode, menu);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        this.activity.onDestroyActionMode(mode);
        // With actionMode cleared, a later row click opens the record instead of toggling its
        // check.
        this.selector.actionMode = null;
        this.selector.refresh();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return this.activity.onPrepareActionMode(mode, menu);
    }
}
