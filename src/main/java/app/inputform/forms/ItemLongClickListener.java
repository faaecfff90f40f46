package app.inputform.forms;

import android.view.View;
import android.widget.AdapterView;

import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;

/**
 * Listener for Forms List item long click events.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final InputFormsActivity activity;

    /**
     * Constructor.
     *
     * @param activity the forms screen activity
     */
    public ItemLongClickListener(final InputFormsActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onItemLongClick(final AdapterView parent, final View view, final int position,
            final long id) {
        InputFormsActivity activity = this.activity;

        final int viewType = activity.listAdapter.getItemViewType(position);
        // Only items of view type 0 get a context menu. Returning false leaves the long click
        // unconsumed for the other types.
        if (viewType != 0) {
            return false;
        }

        // show context menu on long click
        return activity.showContextMenu(position);
    }
}
