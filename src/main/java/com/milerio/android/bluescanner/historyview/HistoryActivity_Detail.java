/*
 * Shows one scan record from history in a single-page fragment container, titled with the record's
 * scan time. The intent extras are read here and also handed unchanged to the page as its
 * arguments, so the detail fragment receives the same "ARG_DATA" record. createPageState and
 * getDefaultPage return the two static descriptors, which the base activity uses to place the
 * page.
 */
package com.milerio.android.bluescanner.historyview;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;

import history.ActivityCallback;
import history.ActivityScanLifecycle;

import app.cf.CounterPair;
import app.cf.PageFragment;
import app.history.HistoryDetailFragment;
import app.cf.PageLocator;
import app.cf.PageTransitionMode;

import app.db.job.ScanRecord;

import app.camera.MiscUtils;

/**
 * The history detail view activity.
 */
public class HistoryActivity_Detail extends PageFragmentActivity implements ActivityCallback {

    /**
     * Must stay declared before pageContainer: static fields initialize in textual order, so
     * swapping them would put null into the page array.
     */
    public static final PageLocator defaultPage = new PageLocator("DEFAULT", HistoryDetailFragment::new);

    /**
     * Answers the page container state.
     *
     * @return The page container state.
     */
    @Override
    public final CounterPair createPageState() {
        return pageContainer;
    }

    public static final CounterPair pageContainer = new CounterPair(
            R.id.activity_history_detail__fragmentContainer,
            PageTransitionMode.REPLACE, new PageLocator[]{defaultPage}
    );

    /**
     * Answers the default page.
     *
     * @return The default page.
     */
    @Override
    public final PageLocator getDefaultPage() {
        return defaultPage;
    }

    /**
     * The attached page gets the intent extras as its arguments, so it reads the record itself
     * rather than through this activity.
     */
    @Override
    public final void attachPage(@NonNull final PageFragment pageFragment) {
        final Bundle extras = getIntent().getExtras();
        pageFragment.setArguments(extras);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the title is set first; without extras the
        // activity finishes, yet the setup below still runs.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final ScanRecord scanRecord = extras.getParcelable("ARG_DATA");
            if (scanRecord != null) {
                setTitle(MiscUtils.formatDateTime(scanRecord.timestampScan));
            }
        } else {
            finish();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        new ActivityScanLifecycle(this, this, null);
    }
}
