package history;

import android.util.SparseBooleanArray;
import android.view.ActionMode;

import androidx.collection.LongSparseArray;

import app.history.ActionModeCallback;
import app.history.HistoryAdapter;
import app.history.HistoryAdapterObserver;

import com.milerio.android.bluescanner.historyview.HistoryViewActivity;

/**
 * The multiple selection of the history list: the checked positions, the row ids of the checked
 * records (with their positions) and the action mode that is open while anything is checked.
 */
public final class SelectionManager {

    public final HistoryViewActivity activity;
    public final HistoryAdapter adapter;
    /** The {@link ActionModeCallback} of the action mode. */
    public Object actionModeCallback;
    public ActionMode actionMode;

    public int checkedCount;
    public SparseBooleanArray checkedPositions = new SparseBooleanArray();
    public LongSparseArray<Integer> checkedIds = new LongSparseArray<>();

    public SelectionManager(HistoryViewActivity activity, HistoryAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new HistoryAdapterObserver(this));
    }

    /** Checks or unchecks the row; the action mode opens with the first and closes with the last. */
    public void setItemChecked(int position, boolean checked, boolean notify) {
        boolean old = checkedPositions.get(position);
        checkedPositions.put(position, checked);
        long id = adapter.getItemId(position);
        if (checked)
            checkedIds.put(id, position);
        else
            checkedIds.remove(id);
        if (old != checked)
            checkedCount += checked ? 1 : -1;
        updateActionMode();
        if (actionMode != null && old != checked)
            ((ActionModeCallback) actionModeCallback).toggleSelection(actionMode, position, id, checked);
        if (checkedCount == 0)
            finishActionMode();
        if (notify)
            adapter.notifyItemChanged(position);
    }

    /** Opens the action mode when rows are checked and none is open. */
    public void updateActionMode() {
        if (checkedCount > 0 && actionMode == null)
            actionMode = activity.startActionMode((ActionModeCallback) actionModeCallback);
    }

    /** Unchecks all rows and closes the action mode. */
    public void clearSelection() {
        refresh();
        finishActionMode();
    }

    /** Closes the action mode once; closing it calls back here through the activity. */
    private void finishActionMode() {
        ActionMode mode = actionMode;
        actionMode = null;
        if (mode != null)
            mode.finish();
    }

    /** Unchecks all rows, e.g. after the action mode has closed. */
    public void refresh() {
        checkedPositions.clear();
        checkedIds.clear();
        checkedCount = 0;
        adapter.notifyDataSetChanged();
    }

    /** After the list changed, finds the checked records at their new positions. */
    public void updateState() {
        checkedPositions.clear();
        LongSparseArray<Integer> ids = new LongSparseArray<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            long id = adapter.getItemId(position);
            if (checkedIds.indexOfKey(id) >= 0) {
                ids.put(id, position);
                checkedPositions.put(position, true);
            }
        }
        checkedIds = ids;
        checkedCount = ids.size();
        if (checkedCount == 0)
            finishActionMode();
    }
}
