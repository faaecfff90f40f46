/*
 * Wraps a root view and two text views, with static helpers that fill them. bindCounters derives
 * success and failure counts from a HistorySummary and hides the failure line when there are none.
 * The text setters show a view only when its text is non-empty. One constructor binds the
 * scan-counter layout ids. The other binds an NFC data-item layout, titled from a string resource,
 * whose data and hex-dump views take the two text slots.
 */
package app.scan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.connection.GrowableArray;
import app.db.job.HistorySummary;
import com.milerio.android.bluescanner.office.R;

public final class ScanCounterView {
    public final View root;
    public final TextView successCount;
    public final TextView failCount;

    public static void setFailText(ScanCounterView scanCounterView, String string) {
        TextView tv = scanCounterView.failCount;
        tv.setText(string);
        // TextUtils.isEmpty treats null as empty, so null or "" hides the view.
        tv.setVisibility(TextUtils.isEmpty(string) ? View.GONE : View.VISIBLE);
    }

    public static void bindCounters(final ScanCounterView scanCounterView, final GrowableArray growableArray) {

        final HistorySummary summary = (HistorySummary) growableArray.data;
        final int confirmed;
        // Shared histories count confirmed entries, others count sent ones; e.g. total 10 with 7
        // counted gives 3 failures shown, while 10 of 10 hides the failure line.
        if (growableArray.shared) {
            confirmed = summary.confirmedOk;
        } else {
            confirmed = summary.sentOk;
        }
        final int failures = summary.total - confirmed;
        final Context context = scanCounterView.root.getContext();
        final String confirmedTxt = context.getString(R.string.fragment_scan_view__edit_tvCountSuccess_text, Integer.valueOf(confirmed));
        scanCounterView.successCount.setText(confirmedTxt);
        final TextView failCount = scanCounterView.failCount;
        // A zero or negative difference hides the failure view instead of showing a count.
        if (failures > 0) {
            final String failTxt = context.getString(R.string.fragment_scan_view__edit_tvCountFailed_text, Integer.valueOf(failures));
            failCount.setText(failTxt);
            failCount.setVisibility(View.VISIBLE);
        } else {
            failCount.setVisibility(View.GONE);
        }
    }

    public static void setSuccessText(ScanCounterView scanCounterView, String string) {
        TextView tv = scanCounterView.successCount;
        tv.setText(string);
        tv.setVisibility(TextUtils.isEmpty(string) ? View.GONE : View.VISIBLE);
    }

    public static void setVisible(ScanCounterView scanCounterView, boolean z) {
        scanCounterView.root.setVisibility(z ? View.VISIBLE : View.GONE);
    }



    public ScanCounterView(View view) {
        this.root = view;
        this.successCount = view.findViewById(R.id.include_scan_view_counters__tvHistoryCountSuccess);
        this.failCount = view.findViewById(R.id.include_scan_view_counters__tvHistoryCountFailed);
    }

    public ScanCounterView(int i, View view) {
        this.root = view;
        ((TextView) view.findViewById(R.id.nfc_layout_dataItem__tvTitle)).setText(i);
        this.successCount = view.findViewById(R.id.nfc_layout_dataItem__tvData);
        this.failCount = view.findViewById(R.id.nfc_layout_dataItem__tvHexDump);
    }
}
