/*
 * Groups the icon, title and subtitle views of one list row.
 */
package app.wizard;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
}
