/*
 * Shows one scan history record together with the feedback received for it. The record and whether
 * a close button appears come from the fragment arguments; the expanded state of the data text
 * comes from saved state. Views are bound in onActivityCreated, which then starts the feedback
 * loader through a kind-0 LoaderProvider. The loader's list arrives in onResult and replaces the
 * adapter's rows, onReset clears them, and updateViews shows the wait layout, the empty text or
 * the list depending on the loader's pending flag and the row count.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.job.ScanRecord;
import app.cf.PageFragment;
import app.listeners.ResultListener;

import com.milerio.android.bluescanner.office.R;

import java.util.LinkedList;
import java.util.List;

import viewtree.PreDrawDispatcher;

public class HistoryDetailFragment extends PageFragment implements ResultListener {
    public TextView dataText;
    public TextView expandButton;
    public RecyclerView feedbackList;
    public TextView emptyText;
    public LinearLayout waitLayout;
    public Button closeButton;

    /**
     * Whether the data text is shown expanded; toggled by the expand button and kept across
     * recreation.
     */
    public boolean dataExpanded;
    public boolean showCloseButton;
    public ScanRecord historyData;

    public ScanResult feedbackAdapter = null;
    /**
     * Kind 0 makes the provider build a FeedbackLoader for historyData's row id, with this
     * fragment as both owner and target.
     */
    public final LoaderProvider loaderCallbacks = new LoaderProvider(0, this, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments the screen has no record and no close button, and the loader then
        // queries with row id -1.
        if (args != null) {
            historyData = args.getParcelable("ARG_DATA");
            showCloseButton = args.getBoolean("ARG_CLOSE_BUTTON");
        } else {
            historyData = null;
            showCloseButton = false;
        }

        if (savedInstanceState != null) {
            dataExpanded = savedInstanceState.getBoolean("STATE_DATAVIEW_EXPANDED");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_detail, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity context = getActivity();
        View view = getView();
        // Views are looked up here, not in onCreateView, so updateViews must not run before this
        // method has bound them.
        dataText = view.findViewById(R.id.activity_history_detail__tvData);
        expandButton = view.findViewById(R.id.activity_history_detail__tvExpandDataView);
        expandButton.setOnClickListener(new HistoryClickListener(this, 0));

        feedbackAdapter = new ScanResult(context);
        feedbackAdapter.host = this;
        feedbackList = view.findViewById(R.id.activity_history_detail__rvFeedbackList);
        feedbackList.getContext();
        feedbackList.setLayoutManager(new LinearLayoutManager(context));
        feedbackList.setItemAnimator(new DefaultItemAnimator());
        feedbackList.setAdapter(feedbackAdapter);
        emptyText = view.findViewById(R.id.activity_history_detail__tvFeedbackListEmpty);
        waitLayout = view.findViewById(R.id.activity_history_detail__layWait);

        closeButton = view.findViewById(R.id.fragment_history_detail__btClose);
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new HistoryClickListener(this, 1));
        // The loader starts only after every view is bound, because its results lead to
        // updateViews.
        loaderCallbacks.initLoader(this);
        updateViews();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on return makes the wait, empty or list state match the loader's current
        // pending flag.
        updateViews();
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // Read back in onCreate, so the expanded or collapsed data view survives recreation.
        state.putBoolean("STATE_DATAVIEW_EXPANDED", dataExpanded);
    }

    @Override
    public final void onResult(Object data) {
        ScanResult result = feedbackAdapter;
        if (result != null) {
            // The loader's result becomes the adapter's row list as is, without a copy, and the
            // whole list is redrawn.
            result.rows = (List) data;
            result.notifyDataSetChanged();
        }

        updateViews();
    }

    @Override
    public final void onReset() {
        ScanResult result = feedbackAdapter;
        if (result != null) {
            // A fresh empty list drops the old rows, so the list shows nothing until the next
            // result arrives.
            result.rows = new LinkedList<>();
            result.notifyDataSetChanged();
        }
    }

    /**
     * Relies on the views bound in onActivityCreated; when historyData is null, the data text is
     * left unchanged.
     */
    public final void updateViews() {
        ScanRecord historyData = this.historyData;
        if (historyData != null) {
            dataText.setText(historyData.dataSummary);
            dataText.getViewTreeObserver().addOnPreDrawListener(new PreDrawDispatcher(1, this));
        }

        if (loaderCallbacks.pending) {
            waitLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            feedbackList.setVisibility(View.GONE);
        } else {
            // Example: a finished load with 0 rows shows the empty text and hides the list, while
            // 3 rows hide the empty text and show the list. A missing adapter counts as empty.
            boolean emptyList = feedbackAdapter == null || feedbackAdapter.getItemCount() == 0;
            waitLayout.setVisibility(View.GONE);
            emptyText.setVisibility(emptyList ? View.VISIBLE : View.GONE);
            feedbackList.setVisibility(emptyList ? View.GONE : View.VISIBLE);
        }
    }
}
