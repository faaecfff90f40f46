package app.history;

import history.SelectionManager;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.bluescanner.historyview.HistoryActivity_Response;
import com.milerio.android.bluescanner.historyview.HistoryViewActivity;
import com.milerio.android.bluescanner.office.R;

import app.db.job.ScanRecord;

/**
 * A View holder for history list items, using RecyclerView as a container. It also attaches the
 * click and long click handlers of the item.
 */
public final class HistoryItemHolder extends RecyclerView.ViewHolder {

    /** The selection of the history list */
    public SelectionManager selector;
    /**
     * Click handlers read the activity from this adapter at click time, so a click does nothing
     * while that field is null.
     */
    public final HistoryAdapter adapter;

    /** The status icon */
    public final ImageView statusIcon;
    /** The data text view */
    public final TextView dataText;
    /** The Scan time text view */
    public final TextView timeScanText;
    /** The Send time text view */
    public final TextView timeSendText;
    /** The Receive time text view */
    public final TextView timeReceiveText;
    /** The Status message text view */
    public final TextView statusMessageText;

    /** The current scan record */
    public ScanRecord item;

    /**
     * A new ScanRecord View Holder constructor.
     * @param adapter The adapter was set for it.
     */
    public HistoryItemHolder(final HistoryAdapter adapter, final HistoryAdapter o, final View contentView) {
        super(contentView);

        this.adapter = adapter;

        // attach a click listener to the underlying view
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is read when the click happens, not when the row was bound, because
                // rows can move after binding. NO_POSITION means no current position, and the
                // click is ignored.
                final int position = getBindingAdapterPosition();
                final SelectionManager selector = HistoryItemHolder.this.selector;
                if (HistoryItemHolder.this.adapter.activity != null && selector != null
                        && position != RecyclerView.NO_POSITION) {
                    // Without an action mode the click opens the record, as in a list's modal
                    // multiple choice; with one it flips the stored check state at this
                    // position, then redraws only this row.
                    if (selector.actionMode == null) {
                        HistoryItemHolder.this.adapter.activity.onItemClick(position, v);
                        return;
                    }
                    selector.setItemChecked(position, !selector.checkedPositions.get(position), true);
                    bindSelected(position);
                }
            }
        });

        // attach long click listener to underlying view
        contentView.setOnLongClickListener(new ItemLongClickListener(this));

        // Stays null until the adapter binds a record; the status icon handler checks for it.
        this.item = null;

        // get references for all child views
        this.statusIcon = contentView.findViewById(R.id.activity_history_view__item_ivStatus);
        // attach a click listener to the status icon
        this.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final HistoryViewActivity activity = HistoryItemHolder.this.adapter.activity;
                // A tap before the first bind finds no item and does nothing.
                if (activity != null && HistoryItemHolder.this.item != null) {
                    // show the response details of this item
                    activity.state.clickedItem = HistoryItemHolder.this.item;
                    // The record is stored in the state before the state is put into the intent,
                    // so it is carried along as part of that Parcelable.
                    final Intent intent = new Intent(activity, HistoryActivity_Response.class)
                            .putExtra(HistoryViewState.STATE_KEY, activity.state);
                    activity.startActivity(intent);
                }
            }
        });

        // The adapter null-checks each of these text views before binding, so a layout may leave
        // any of them out.
        this.dataText = contentView.findViewById(R.id.activity_history_view__item_tvData);
        this.timeScanText = contentView.findViewById(R.id.activity_history_view__item_tvTimeScan);
        this.timeSendText = contentView.findViewById(R.id.activity_history_view__item_tvTimeSend);
        this.timeReceiveText = contentView.findViewById(R.id.activity_history_view__item_tvTimeReceive);
        this.statusMessageText = contentView.findViewById(R.id.activity_history_view__item_tvStatusMessage);
    }

    /**
     * @param position (The index of list view item)
     */
    public final void bindSelected(final int position) {
        // Needs a non-null selector; the adapter calls this only after assigning one. A Checkable
        // root shows selection as its checked state, any other view as its activated state.
        final boolean selected = this.selector.checkedPositions.get(position);
        if (this.itemView instanceof Checkable) {
            ((Checkable) this.itemView).setChecked(selected);
        } else {
            //noinspection AndroidLintNewApi
            this.itemView.setActivated(selected);
        }
    }

}
