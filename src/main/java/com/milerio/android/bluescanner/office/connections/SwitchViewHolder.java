/*
 * Row holder for the drag list that also keeps the row's switch, which the adapter looks up and
 * assigns after construction.
 */
package com.milerio.android.bluescanner.office.connections;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.woxthebox.draglistview.DragItemAdapter;

public final class SwitchViewHolder extends DragItemAdapter.ViewHolder {

    public SwitchCompat switchView;

    public SwitchViewHolder(final View itemView, int handleResId, boolean dragOnLongPress) {
        super(itemView, handleResId, dragOnLongPress);
    }
}
