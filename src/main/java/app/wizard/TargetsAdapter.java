/*
 * Lists the target types in their enum declaration order, optionally without the stand-alone one,
 * and binds each row to one type's icon, title and subtitle; rows are reused through a holder kept
 * in each view's tag.
 */
package app.wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The targets of the wizard's first page, each with its icon, title and additional info; the
 * stand-alone target is left out when the wizard only adds a connection.
 */
public final class TargetsAdapter extends BaseAdapter {

    /**
     * Positions passed to the adapter methods index this list, so it must not change without the
     * adapter being told.
     */
    public final List<TargetType> targets;

    public TargetsAdapter(boolean includeStandAlone) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and remove
        // would throw.
        this.targets = new ArrayList<>(Arrays.asList(TargetType.values()));
        if (!includeStandAlone) {
            this.targets.remove(TargetType.STAND_ALONE);
        }
    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public TargetType getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the enum ordinal, not the position, so an item keeps the same id whether or
        // not STAND_ALONE was removed.
        return getItem(position).ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wizard__targets_item, parent, false);
            holder = new ItemViewHolder();
            holder.iconView = convertView.findViewById(R.id.fragment_wizard__targets_item_ivIcon);
            holder.titleView = convertView.findViewById(R.id.fragment_wizard__targets_item_tvTitle);
            holder.subtitleView = convertView.findViewById(R.id.fragment_wizard__targets_item_tvSubtitle);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        TargetType target = getItem(position);
        holder.iconView.setImageResource(target.getIconResId());
        holder.titleView.setText(target.getTitleResId());
        // A resource id of 0 means no additional info; both branches set the visibility because a
        // reused row may still show the previous target's subtitle.
        if (target.getAdditionalInfoResId() != 0) {
            holder.subtitleView.setText(target.getAdditionalInfoResId());
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
