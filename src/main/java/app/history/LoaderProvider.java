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
 * Builds the loader for target2, chosen by kind; target2 must have the type that kind expects, or
 * the cast throws ClassCastException.
 */
public final class LoaderProvider extends LoaderDelegate {
    // Selects which loader createLoader() builds for target2.
    public final int kind;
    public final Object target2;

    public LoaderProvider(int kind, Object owner, Object target) {
        this.kind = kind;
        target2 = owner;

        this.target = target;

        pending = false;

    }

    @Override
    public final androidx.loader.content.Loader createLoader() {
        int kind = this.kind;
        // Kind 0 gives feedback for a detail fragment, 1 gives scan history, 2 gives an input form
        // snapshot, and any other value gives the item list loader.
        if (kind != 0) {
            if (kind == 1) {
                HistoryViewActivity thiz = (HistoryViewActivity) target2;
                return new HistoryDataLoader(thiz, 0);
            }
            if (kind != 2) {
                IabListActivity_Base thizz = (IabListActivity_Base) target2;
                ItemListLoader il = new ItemListLoader(thizz);
                il.activityRef = new WeakReference(thizz);
                return il;
            }

            return new HistoryDataLoader((InputFormsActivity) target2, 1);
        }
        HistoryDetailFragment df = (HistoryDetailFragment) target2;
        FragmentActivity context = df.getActivity();
        ScanRecord record = df.historyData;
        // Without a record the feedback query runs with id -1.
        long rowId = -1;
        if (record != null) {
            rowId = record.rowId;
        }
        return new FeedbackLoader(context,
                rowId);
    }
}
