package app.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.bluescanner.office.R;

/**
 * Feedback item holder for the feedback list
 */
public final class FeedbackItemHolder extends RecyclerView.ViewHolder {

    /**
     * Stored for reference only; nothing in this holder reads it.
     */
    public final ScanResult adapter;
    /** The Received time text view */
    public final TextView timeReceivedText;
    /** The add-in text view */
    public final TextView addInText;
    /** The result text view */
    public final TextView resultText;
    /** The details arrow icon */
    public final ImageView arrowIcon;

    /**
     * Default constructor
     * @param adapter The adapter set for it
     * @param contentView The belonging view
     */
    public FeedbackItemHolder(final ScanResult adapter, final ScanResult o, final View contentView) {
        super(contentView);

        this.adapter = adapter;

        // get references for all child views
        this.timeReceivedText = contentView
                .findViewById(R.id.activity_history_detail__feedback_item_tvTimeReceived);
        this.addInText = contentView.findViewById(R.id.activity_history_detail__feedback_item_tvAddIn);
        this.resultText = contentView.findViewById(R.id.activity_history_detail__feedback_item_tvResult);
        this.arrowIcon = contentView.findViewById(R.id.activity_history_detail__feedback_item_ivArrow);

        // Even an empty listener makes the row clickable. It therefore gives press feedback and
        // consumes taps instead of passing them to the parent.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
    }

}
