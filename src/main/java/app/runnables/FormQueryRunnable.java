/*
 * Turns a form query from the page into a ScanRecordSummary and hands it to the scan activity. The
 * parameter string is parsed into a map, the action list is read from it and decoded, and the
 * record is stamped with the current time and a random UUID before ScanViewActivity.sendFormQuery
 * takes it.
 */
package app.runnables;

import java.util.HashMap;
import java.util.UUID;

import app.scan2.JsBridge;
import app.scan2.ScanRecordSummary;
import app.util.QueryParams;
import app.util.SheetDelimiter;

import com.milerio.android.bluescanner.scanview.ScanViewActivity;

/**
 * Sends a form query of the form page (its data, and the actions named in its parameters) to the
 * add-in; the answer comes back through _milerio_OnFormQueryResult.
 */
public final class FormQueryRunnable implements Runnable {
    public final JsBridge bridge;
    public final String parameters;
    public final String data;
    public final int kind;

    public FormQueryRunnable(JsBridge bridge, String parameters, String data, int kind) {
        this.bridge = bridge;
        this.parameters = parameters;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The bridge's web fragment may have no host activity by the time this runs; the query is
        // then dropped before any record is built.
        ScanViewActivity activity = (ScanViewActivity) bridge.webFragment.host;
        if (activity == null) {
            return;
        }
        HashMap<String, String> params = QueryParams.parse(parameters);
        // "actions" wins over "action": with both keys present only the plural one is read, and
        // with neither, null goes to SheetDelimiter.decode.
        String actions = params.containsKey("actions") ? params.get("actions") : params.get("action");
        ScanRecordSummary summary = new ScanRecordSummary();
        summary.barcode = data;
        summary.summary = SheetDelimiter.decode(actions);
        summary.timestamp = System.currentTimeMillis();
        // A new random UUID on each run gives two queries with the same data distinct ids.
        summary.uuid = UUID.randomUUID();
        activity.sendFormQuery(summary);
    }
}
