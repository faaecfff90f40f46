/*
 * Supplies the loader a screen asks for through createLoader, chosen by kind. Kind 0 builds a
 * FeedbackLoader for a detail fragment's record, 1 a HistoryDataLoader of kind 0, 2 a
 * HistoryDataLoader of kind 1, and any other kind an ItemListLoader for a billing item list. The
 * pending flag starts false here; the detail fragment reads it to decide whether to show its wait
 * layout.
 */
package app.history;

import androidx.fragment.app.FragmentActivity;

import app.billing.ui.ItemListLoader;
import app.db.job.ScanRecord;
import app.listeners.LoaderDelegate;

import com.milerio.android.bluescanner.historyview.HistoryViewActivity;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.lang.ref.WeakReference;


/**
 * Builds the loader for owner, chosen by kind; owner must have the type that kind expects, or
 * the cast throws ClassCastException.
 */
public final class LoaderProvider extends LoaderDelegate {
    // Selects which loader createLoader() builds for owner.
    public final int kind;
    public final Object owner;

    public LoaderProvider(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;

        this.target = target;

        pending = false;

    }

    @Override
    public final androidx.loader.content.Loader createLoader() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind == 1) {
                HistoryViewActivity thiz = (HistoryViewActivity) owner;
                return new HistoryDataLoader(thiz, 0);
            }
            if (kind != 2) {
                IabListActivity_Base thizz = (IabListActivity_Base) owner;
                ItemListLoader il = new ItemListLoader(thizz);
                // The list loader holds the activity only through a weak reference, so the loader
                // alone doesn't keep the activity reachable.
                il.activityRef = new WeakReference(thizz);
                return il;
            }

            return new HistoryDataLoader((InputFormsActivity) owner, 1);
        }
        HistoryDetailFragment df = (HistoryDetailFragment) owner;
        FragmentActivity context = df.getActivity();
        ScanRecord record = df.historyData;
        // A fragment without a record queries with row id -1.
        long rowId = -1;
        if (record != null) {
            rowId = record.rowId;
        }
        return new FeedbackLoader(context,
                rowId);
    }
}
