package app.billing.ui;

import android.content.Context;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Loader that builds the billing list from the activity's presenter state.
 */
public final class ItemListLoader extends androidx.loader.content.AsyncTaskLoader<Object> {

    /**
     * This reference must be set before loadInBackground() runs. Being weak, it does not keep a finished activity
     * alive.
     */
    public WeakReference activityRef;

    public ItemListLoader(Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        IabListActivity_Base activity = (IabListActivity_Base) this.activityRef.get();
        // A null result means the activity is already gone.
        if (activity == null) {
            return null;
        }
        final ArrayList<ListItem> itemList = activity.viewState.buildItemList();
        // Rows of one kind stay together, products in their catalogue order.
        Collections.sort(itemList, (a, b) -> a.kind != b.kind ? a.kind.compareTo(b.kind)
                : a.iabProduct != null ? Integer.compare(a.iabProduct.index, b.iabProduct.index) : 0);
        return itemList;
    }
}
