/*
 * Shows a history response in a single ScanMessageFragment page and hands the page its data
 * through getState. On first creation the HistoryViewState comes from the intent under
 * HistoryViewState.STATE_KEY, or is a new empty one. After recreation it is read from
 * "FIELD_STATE", with its multiChoice from "FIELD_MULTI_CHOICE". saveState writes it out before
 * the base class saves.
 */
package com.milerio.android.bluescanner.historyview;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.history.HistoryViewState;

import app.cf.CounterPair;
import app.cf.PageLocator;
import app.cf.PageTransitionMode;

import app.scan2.ScanMessageFragment;
import app.scan2.StateProvider;

import scanresponse.ResponseView;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;

/**
 * The history response view activity.
 */

public class HistoryActivity_Response extends PageFragmentActivity implements StateProvider {

    /**
     * Must stay declared before pageContainer, since static fields initialize in textual order and
     * the page array would otherwise hold null.
     */
    public static final PageLocator defaultPage = new PageLocator("DEFAULT", ScanMessageFragment::new);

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
            R.id.activity_history_response__fragmentContainer,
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
     * Stays null if a recreated bundle has no "FIELD_STATE" entry.
     */
    public HistoryViewState state = null;

    @Override
    public final ResponseView getState() {
        return state;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            state = getIntent().getParcelableExtra(HistoryViewState.STATE_KEY);
            if (state == null) {
                state = new HistoryViewState();
            }
        } else {
            String stateKey = HistoryViewState.STATE_KEY;
            final HistoryViewState savedState = savedInstanceState.getParcelable("FIELD_STATE");
            if (savedState != null) {
                savedState.multiChoice = savedInstanceState.getParcelable("FIELD_MULTI_CHOICE");
            }
            state = savedState;
        }
        // state is assigned before super.onCreate, so fragments the framework restores there can
        // already read it through getState.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_response);
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        state.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
