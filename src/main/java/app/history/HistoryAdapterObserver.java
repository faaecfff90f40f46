package app.history;

import history.SelectionManager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An observer that updates the selection state whenever the underlying data changes.
 */
public final class HistoryAdapterObserver extends RecyclerView.AdapterDataObserver {

    /** The selection of the history list */
    public final SelectionManager selector;

    /** Default constructor
     * @param selection
     *            The selection of the history list
     */
    public HistoryAdapterObserver(SelectionManager selection) {
        super();
        // Must not be null, because every callback below dereferences it.
        this.selector = selection;
    }

    @Override
    public final void onChanged() {
        // Each of these overrides recomputes the selection state in full; positionStart and
        // itemCount are ignored.
        this.selector.updateState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        this.selector.updateState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        this.selector.updateState();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        this.selector.updateState();
    }

}
