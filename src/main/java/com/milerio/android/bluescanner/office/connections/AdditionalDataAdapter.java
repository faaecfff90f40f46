/*
 * Shows each SheetColumn as a row with a switch and a drag handle, for the drag-and-drop list in
 * the sheet connection editor. Every row is built from one layout and bound from the column at its
 * position. Flipping a switch writes the new state straight into that column's checked flag,
 * through a CheckChangeListener of kind 0.
 */
package com.milerio.android.bluescanner.office.connections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milerio.android.bluescanner.office.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public final class AdditionalDataAdapter extends DragItemAdapter<SheetColumn, SwitchViewHolder> {

    public final SheetConnectionEditorActivity activity;

    public AdditionalDataAdapter(SheetConnectionEditorActivity activity, ArrayList<SheetColumn> columns) {
        super();

        this.activity = activity;

        setItemList(columns);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).id;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.sheet_connection_additional_data_field, parent, false);
        // The handle view id is passed in and long-press dragging is turned off, so a row moves
        // only by its handle.
        final SwitchViewHolder holder = new SwitchViewHolder(view, R.id.sheet_connection_additional_data_field_ivDragHandle, false);
        holder.switchView = view.findViewById(R.id.sheet_connection_additional_data_field_switch);
        return holder;
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void bindItem(final SwitchViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final SheetColumn column = mItemList.get(position);

        // Rows are recycled, so the old listener is removed first; otherwise setChecked would push
        // the new value into the column the row showed before.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(column.checked);
        holder.switchView.setText(column.label);
        holder.switchView.setOnCheckedChangeListener(new CheckChangeListener(0, column));

        holder.itemView.setTag(mItemList.get(position));
    }
}
