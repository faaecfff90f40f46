package app.history;

import android.widget.SearchView;

import com.milerio.android.bluescanner.historyview.HistoryActivity_QueryResult;

/**
 * A listener to do something when query text changes on the history filter
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    /** The history activity */
    public final HistoryActivity_QueryResult activity;

    /**
     * Default query listener constructor
     * @param activity The activity
     */
    public SearchQueryListener(HistoryActivity_QueryResult activity) {
        super();
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is consumed without action because filtering already runs on every text change.
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // String.valueOf turns a null text into the string "null" instead of passing null on.
        this.activity.applyFilter(String.valueOf(newText));
        return true;
    }

}
