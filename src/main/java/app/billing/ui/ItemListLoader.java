package app.billing.ui;

import android.content.Context;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Loader that builds the billing list from the activity's presenter state.
 */
public final class ItemListLoader extends o3.b_2 {

    /**
     * This reference must be set before d() runs. Being weak, it does not keep a finished activity
     * alive.
     */
    public WeakReference activityRef;

    public ItemListLoader(Context context) {
        super(context);
    }

    @Override
    public final Object d() {
        IabListActivity_Base activity = (IabListActivity_Base) this.activityRef.get();
        // A null result means the activity is already gone.
        if (activity == null) {
            return null;
        }
        final ArrayList<ListItem> itemList = activity.viewState.buildItemList();
        Collections.sort(itemList, new androidx.recyclerview.widget.n_2(14));
        return itemList;
    }
}
