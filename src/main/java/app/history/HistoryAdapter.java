package app.history;

import history.SelectionManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.bluescanner.historyview.HistoryViewActivity;
import com.milerio.android.bluescanner.office.R;

import java.util.LinkedList;
import java.util.List;

import app.camera.MiscUtils;
import app.config.AppMode;
import app.db.job.ScanRecord;
import app.db.job.SendState;
import androidx.core.content.res.ResourcesCompat;

/**
 * An adapter for history lists, using RecyclerView as a container
 */
public final class HistoryAdapter extends RecyclerView.Adapter {

    /** The activity context */
    public HistoryViewActivity activity;
    /** The Application Context */
    public final Context context;
    /** The selection settings */
    public SelectionManager selection;
    /** The list of the Scan Records */
    public List items;

    /** The application's mode */
    public final AppMode mode;
    /** Flag that indicates if sent but unconfirmed items are shown as unsent in office mode */
    public final boolean treatSentAsUnsent;

    /**
     * The default adapter constructor
     * @param activity
     *            The activity
     * @param mode
     *            The app's mode
     * @param treatSentAsUnsent
     *            Flag that indicates if sent but unconfirmed items are shown as unsent in office
     *            mode
     */
    public HistoryAdapter(HistoryViewActivity activity, AppMode mode, boolean treatSentAsUnsent) {
        this.context = activity.getApplicationContext();
        this.mode = mode;
        this.treatSentAsUnsent = treatSentAsUnsent;
        // has stable ids
        this.setHasStableIds(true);
        // initially empty list
        this.items = new LinkedList();
        // Ids come from each record's rowId, see getItemId. Stable ids cannot be switched on once
        // an observer is registered, so this is done in the constructor.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the scan record with the given index
     * @param index The index to search
     * @return The {@code ScanRecord} or {@code null} if not found
     */
    public final ScanRecord getItem(int index) {
        // A null list or an index outside the list returns null instead of throwing. For example,
        // a position of -1 yields null.
        return this.items != null && index >= 0 && index < this.items.size() ? (ScanRecord) this.items
                .get(index) : null;
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // rowId serves as the stable id; positions outside the list give -1.
        return this.items == null || position < 0 || position >= this.items.size() ? -1L
                                                                           : ((ScanRecord) this.items
                                                                                 .get(position)).rowId;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the view itself; the parent still
        // supplies the layout params.
        final View view = inflater.inflate(R.layout.activity_history_list__item, parent, false);
        return new HistoryItemHolder(this, this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HistoryItemHolder tempHolder = (HistoryItemHolder) holder;
        // The holder keeps the bound record so its click handlers can act on it later.
        tempHolder.item = (ScanRecord) this.items.get(position);
        // check the status
        final SendState state;
        // Send state comes only from timestamps: sent when timestampSent > 0, and confirmed when
        // timestampReceived is also > 0. A received time without a sent time still counts as
        // unsent.
        if (tempHolder.item.timestampSent > 0L) {
            state = tempHolder.item.timestampReceived > 0L ? SendState.SENT_CONFIRMED : SendState.SENT;
        } else {
            state = SendState.UNSENT;
        }
        // compute the icon, colors, etc.

        int colorBackground = R.color.history_pending;
        // These pending defaults are what unsent items keep in every mode.
        int colorForeground = R.color.history_pending;
        int drawableIcon = R.drawable.ic_schedule_white_24dp;
        switch (this.mode) {
            case OFFICE:
                // With treatSentAsUnsent, an unconfirmed SENT item is drawn as UNSENT.
                // SENT_CONFIRMED is never changed.
                final SendState oState = this.treatSentAsUnsent && state == SendState.SENT ? SendState.UNSENT : state;
                colorForeground = R.color.text_primary;
                switch (oState) {
                    case SENT_CONFIRMED:
                        // The background color follows the feedback flags, see statusColor.
                        colorBackground = statusColor(tempHolder.item);
                        drawableIcon = R.drawable.ic_done_confirmed_white_24dp;
                        break;
                    case SENT:
                        colorBackground = statusColor(tempHolder.item);
                        drawableIcon = R.drawable.ic_done_white_24dp;
                        break;
                    default:
                        // Unsent office items keep the pending icon and color; only the text color
                        // is set back to pending.
                        colorForeground = R.color.history_pending;
                        break;
                }
                break;

            default:
                // Outside office mode both sent states look the same. UNSENT matches no case and
                // keeps the pending defaults.
                switch (state) {
                    case SENT_CONFIRMED:
                    case SENT:
                        colorBackground = R.color.history_done_confirmed;
                        colorForeground = R.color.history_done_confirmed;
                        drawableIcon = R.drawable.ic_done_white_24dp;
                        break;

                }
        }

        // get the color resources
        final int colorFG = this.context.getResources().getColor(colorForeground);
        final int colorBG = this.context.getResources().getColor(colorBackground);

        // get the status icon
        final ImageView statusIcon = tempHolder.statusIcon;
        if (statusIcon != null) {
            statusIcon.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), drawableIcon, null));
            // colorBG is used only to tint the status icon; the row background is not touched.
            statusIcon.setColorFilter(colorBG);
        }

        // get the data text view
        final TextView dataText = tempHolder.dataText;
        if (dataText != null) {
            dataText.setText(tempHolder.item.dataSummary);
            dataText.setTextColor(colorFG);
        }

        // append the Scan time
        final TextView timeScanText = tempHolder.timeScanText;
        if (timeScanText != null) {
            timeScanText.setText(MiscUtils.formatDateTime(tempHolder.item.timestampScan));
            timeScanText.setTextColor(colorFG);
        }

        // append the Send time
        final TextView timeSendText = tempHolder.timeSendText;
        if (timeSendText != null) {
            timeSendText.setText(MiscUtils.formatDateTime(tempHolder.item.timestampSent));
        }

        // append the Receive time
        final TextView timeReceiveText = tempHolder.timeReceiveText;
        if (timeReceiveText != null) {
            timeReceiveText.setText(MiscUtils.formatDateTime(tempHolder.item.timestampReceived));
        }

        // append the status message
        final TextView statusMessageText = tempHolder.statusMessageText;
        if (statusMessageText != null) {
            final String dataMessage = tempHolder.item.response;
            // A null or empty response shows three dashes.
            statusMessageText.setText(TextUtils.isEmpty(dataMessage) ? "---" : dataMessage);
        }

        // set selected mode
        if ((tempHolder.selector = this.selection) != null) {
            // Runs only when a selection exists, since bindSelected reads its check states. The
            // selector was assigned just above, null included, so a recycled holder never keeps an
            // old selection.
            tempHolder.bindSelected(position);
        }
    }

    /**
     * Success only gives green, error and success yellow, error only red, and neither flag light
     * grey.
     */
    public static int statusColor(ScanRecord item) {
        final int returnValue;
        if (!item.feedbackError && item.feedbackSuccess) {
            returnValue = R.color.color_green;
        } else if (item.feedbackError && item.feedbackSuccess) {
            returnValue = R.color.color_yellow;
        } else if (item.feedbackError && !item.feedbackSuccess) {
            returnValue = R.color.color_red;
        } else {
            returnValue = R.color.color_grey_light;
        }
        return returnValue;
    }
}
