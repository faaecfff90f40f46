package com.google.zxing.client.android.history;

import android.app.Activity;
import android.os.Bundle;

import history.HistoryState;

/**
 * The camera scanner's scan-history screen. Its state q ties the history to this screen's
 * context; the clear-history confirmation (app.dialog.DialogClickListener) empties that history
 * and closes the screen.
 */
public class HistoryActivity extends Activity {
    public HistoryState q;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        q = new HistoryState();
        q.context = this;
    }
}
