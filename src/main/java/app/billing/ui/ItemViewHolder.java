/*
 * Holds the views of one billing list row for RecyclerView. The constructor only stores the root
 * view, so every field stays null until the adapter assigns it.
 */
package app.billing.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleText;
    public TextView detailText;
    public TextView subtitleText;
    public TextView dateText;
    public TextView priceText;
    public TextView statusText;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
