/*
 * Binds each Feedback in rows to a row inflated from the feedback item layout, showing its receive
 * time, add-in and display text. Rows whose parsed data is a JSON array show an arrow and, when
 * tapped, open the query result screen with the feedback as the ARG_FEEDBACK extra.
 */
package app.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import addin.pairing.Feedback;
import app.camera.MiscUtils;

import com.milerio.android.bluescanner.historyview.HistoryActivity_QueryResult;
import com.milerio.android.bluescanner.office.R;

import java.util.LinkedList;

import org.json.JSONArray;
import java.util.List;

/**
 * The feedback list of a history record: one row per add-in feedback with its time, add-in
 * and result.
 */
public final class ScanResult extends RecyclerView.Adapter<FeedbackItemHolder> {

    public final Context context;
    public HistoryDetailFragment host;
    /**
     * Untyped list; every element must be a Feedback, since binding casts it.
     */
    public List rows = new LinkedList<>();

    public ScanResult(Context context) {
        this.context = context;
    }

    @Override
    public FeedbackItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_history_detail__feedback_item, parent, false);
        return new FeedbackItemHolder(this, this, view);
    }

    @Override
    public void onBindViewHolder(FeedbackItemHolder holder, int position) {
        Feedback feedback = (Feedback) rows.get(position);
        holder.timeReceivedText.setText(MiscUtils.formatDateTime(feedback.timestampReceived));
        // Shows addinInfo.second when it is set, else addinInfo.first.
        holder.addInText.setText(feedback.addinInfo.second != null ? feedback.addinInfo.second : feedback.addinInfo.first);
        holder.resultText.setText(feedback.getDisplayText(context));
        // A feedback holding a table (a JSON array) opens in the table screen; the arrow marks it.
        boolean table = feedback.parsedData instanceof JSONArray;
        holder.arrowIcon.setVisibility(table ? View.VISIBLE : View.INVISIBLE);
        // Non-table rows get an empty listener instead of keeping the old one, so a recycled
        // holder never opens the previous row's table.
        holder.itemView.setOnClickListener(!table ? v -> { } : v -> context.startActivity(
                new Intent(context, HistoryActivity_QueryResult.class).putExtra("ARG_FEEDBACK", feedback)));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
