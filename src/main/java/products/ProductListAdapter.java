/*
 * Builds each row in code as a vertical LinearLayout with four text views, then fills them from
 * the ListItem at that position. A row shows either an in-app product or a licence record, chosen
 * by its kind. The click listener repeats that same check, so a tap reaches the activity only for
 * a row whose kind matches its payload.
 */
package products;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.ArrayList;

import app.billing.ui.ItemViewHolder;
import app.billing.ui.ListItem;
import app.billing.ui.ProductKind;
import app.license2.LicenseRecord;
import app.license2.ProductDetailsEntry;

/**
 * The rows of the store list: each product with its name, description and price, and each MOAS
 * licence with its type and state. A tap on a product starts its purchase, a tap on a licence
 * shows what can be done with it.
 */
public final class ProductListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public final Context context;
    public final IabListActivity_Base activity;
    /**
     * Row positions index this list, and both getItemCount and onBindViewHolder read it, so
     * whoever changes it must notify the adapter.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();

    public ProductListAdapter(Context context, IabListActivity_Base activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, not dp, so the spacing shrinks on denser screens.
        row.setPadding(16, 16, 16, 16);
        // The row's parent is the RecyclerView, so it needs RecyclerView.LayoutParams: full width,
        // and as tall as its text.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final ItemViewHolder holder = new ItemViewHolder(row);
        // The call order fixes the top-to-bottom order: title, detail, price, status.
        holder.titleText = addText(row, 18);
        holder.detailText = addText(row, 14);
        holder.priceText = addText(row, 16);
        holder.statusText = addText(row, 14);
        return holder;
    }

    private static TextView addText(LinearLayout row, int sizeSp) {
        final TextView text = new TextView(row.getContext());
        // The single-argument setTextSize reads the value as sp, so the text follows the user's
        // font scale.
        text.setTextSize(sizeSp);
        row.addView(text);
        return text;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ListItem item = items.get(position);
        if (item.kind == ProductKind.IAB_PRODUCT && item.iabProduct != null) {
            final ProductDetailsEntry entry = item.iabProduct;
            holder.titleText.setText(entry.details.getName());
            holder.detailText.setText(entry.details.getDescription());
            // Without a one-time purchase offer the price row is left empty rather than showing a
            // stale price.
            holder.priceText.setText(entry.details.getOneTimePurchaseOfferDetails() != null
                    ? entry.details.getOneTimePurchaseOfferDetails().getFormattedPrice() : "");
            // A check mark marks an entry whose selected flag is set.
            holder.statusText.setText(entry.selected ? "\u2713" : "");
        } else if (item.kind == ProductKind.MOAS_LICENSE && item.moasLicense != null) {
            final LicenseRecord record = item.moasLicense;
            // String.valueOf turns a null type or status into the text "null" instead of failing.
            holder.titleText.setText(String.valueOf(record.type));
            holder.detailText.setText("");
            holder.priceText.setText("");
            holder.statusText.setText(String.valueOf(record.getStatus()));
        }
        // Each bind replaces the previous listener, and the lambda captures this row's item, so a
        // recycled view never acts on the item it showed before.
        holder.itemView.setOnClickListener((View v) -> {
            if (item.kind == ProductKind.IAB_PRODUCT && item.iabProduct != null) {
                activity.startPurchase(item.iabProduct);
            } else if (item.kind == ProductKind.MOAS_LICENSE && item.moasLicense != null) {
                activity.onUpdate(item.moasLicense);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
