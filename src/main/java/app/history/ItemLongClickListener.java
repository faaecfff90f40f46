package app.history;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.milerio.android.bluescanner.historyview.HistoryActivity_Response;
import com.milerio.android.bluescanner.historyview.HistoryViewActivity;

/**
 * Item long click listener
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    /** The adapter holder */
    public final HistoryItemHolder holder;

    /**
     * @param holder The adapter holder to set
     */
    public ItemLongClickListener(HistoryItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        // get the position, it can be different from the value passed to
        // bindViewHolder()
        final int position = this.holder.getBindingAdapterPosition();
        final HistoryViewActivity activity = this.holder.adapter.activity;
        if (activity != null && position != ListView.INVALID_POSITION) {
            this.holder.getItemId();
            // react
            switch (activity.config.getCurrentAppMode()) {
                case OFFICE:

                    // In office mode a long press only ever checks the row, while a plain click
                    // toggles it.
                    activity.selection.setItemChecked(position, true, true);
                    break;

                default:
                    // Other modes open the response details. getItem returns null for a position
                    // of -1, which is skipped above.
                    activity.state.clickedItem = activity.adapter.getItem(position);
                    // display the response details
                    final Intent intent = new Intent(activity, HistoryActivity_Response.class)
                            .putExtra(HistoryViewState.STATE_KEY, activity.state);
                    activity.startActivity(intent);
                    break;
            }

        }

        // ListView.INVALID_POSITION and RecyclerView.NO_POSITION are both -1, so a detached holder
        // is skipped here.
        if (position != ListView.INVALID_POSITION) {
            this.holder.selector.setItemChecked(position, true, false);
            this.holder.bindSelected(position);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

}
