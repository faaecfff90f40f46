/*
 * Displays a JSON array carried in a Feedback object as a table and filters its rows by search
 * text. The Feedback comes from the "ARG_FEEDBACK" intent extra on first creation and from
 * "STATE_FEEDBACK" after recreation, and onSaveInstanceState writes it back under that key.
 * onCreate builds the adapter, the table view and the Filter in that order, then loads the rows.
 * applyFilter edits the Filter's item list and asks its table view to refilter.
 */
package com.milerio.android.bluescanner.historyview;

import android.os.Bundle;
import android.util.Log;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evrencoskun.tableview.Filter;
import com.evrencoskun.tableview.FilterItem;
import com.evrencoskun.tableview.FilterType;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.TableViewListener;
import com.milerio.android.bluescanner.office.R;

import addin.pairing.Feedback;

import history.ActivityCallback;
import history.ActivityScanLifecycle;

import app.history.JsonTableLoader;
import app.history.SearchQueryListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The history JSON result table activity, displaying column based data using a table view.
 */
public class HistoryActivity_QueryResult extends AppCompatActivity implements TableViewListener, ActivityCallback {
    public static final int FILTER_NONE = 0;

    public TableView tableView;
    public JsonTableLoader tableAdapter;
    public Filter tableHelper;
    public SearchView searchView;
    public Feedback feedback;

    /**
     * Only the first entry in filterItems is ever looked at, so as long as only this method edits
     * the list, it holds at most one filter. Traced: an empty list with "abc" adds an ALL filter
     * for "abc"; one entry with "" removes it; one entry with "x" replaces it with an ALL filter
     * for "x"; an empty list with "" changes nothing and skips the refilter. Nothing happens
     * before onCreate has set tableHelper.
     */
    public final void applyFilter(final String query) {
        if (tableHelper != null) {
            FilterType field = FilterType.ALL;
            FilterItem filter = new FilterItem(field, query);
            ArrayList colFilters = tableHelper.filterItems;
            Iterator filters = colFilters.iterator();
            // a single filter over all columns: remove or update an existing one, else add it
            if (filters.hasNext()) {
                ((FilterItem) filters.next()).type.equals(field);
                if (query.isEmpty()) {
                    Iterator iterator = colFilters.iterator();
                    if (iterator.hasNext()) {
                        if (((FilterItem) iterator.next()).type.equals(field)) {
                            iterator.remove();
                        } else {
                            iterator.remove();
                        }
                    }
                    // Refiltering after the removal lets rows hidden by the old text show again.
                    tableHelper.tableView.filter(tableHelper);
                } else {
                    Iterator iterator = colFilters.iterator();
                    if (iterator.hasNext()) {
                        FilterItem existing = (FilterItem) iterator.next();
                        if (existing.type.equals(field)) {
                            colFilters.set(colFilters.indexOf(existing), filter);
                        } else {
                            colFilters.set(colFilters.indexOf(existing), filter);
                        }
                    }
                    tableHelper.tableView.filter(tableHelper);
                }
            } else if (!query.isEmpty()) {
                colFilters.add(filter);
                tableHelper.tableView.filter(tableHelper);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.feedback = extras.getParcelable("ARG_FEEDBACK");
            } else {
                // finish does not return early, so the layout and table are still built with a
                // null feedback and show no rows.
                finish();
            }
        } else {
            this.feedback = (Feedback) savedInstanceState.getParcelable("STATE_FEEDBACK");
        }

        setContentView(R.layout.activity_history_queryresult);

        // table adapter with model
        tableAdapter = new JsonTableLoader();

        // table view from layout, receives adapter
        tableView = findViewById(R.id.activity_history_queryResult__tableView);
        tableView.setAdapter(tableAdapter);
        tableView.setTableViewListener(this);
        tableHelper = new Filter(tableView);

        // search query listener
        searchView = findViewById(R.id.activity_history_queryResult__svFilter);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        // Any other parsedData type, or a null feedback, leaves the table empty.
        if (feedback != null && (feedback.parsedData instanceof JSONArray)) {
            try {
               // A JSONException is logged and the activity stays open.
               tableAdapter.loadTable((JSONArray) feedback.parsedData);
            } catch (JSONException e) {
                Log.e("HistoryActivity_QueryResult", "Could not load table rows from feedback", e);
            }
        }

        // On recreation the Filter is a newly built object, so whatever text the search view holds
        // at this point is applied again.
        if (savedInstanceState != null) {
            applyFilter(String.valueOf(searchView.getQuery()));
        }

        new ActivityScanLifecycle(this, this, null);
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving feedback lets the table be reloaded from it after recreation instead of from the
        // intent.
        outState.putParcelable("STATE_FEEDBACK", feedback);
    }
}
