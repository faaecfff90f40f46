/*
 * Shows the details of one history entry by hosting a DetailFragment in response-message mode. It
 * keeps the HistoryState it was started with, or the one restored after re-creation, and exposes
 * it to the fragment through getState(). Back presses are passed to the framework only when the
 * hosted fragment allows them.
 */
package com.milerio.android.bluescanner.historyview;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import lib.core.android.scanner.common.fragment.ExtendedFragment;
import lib.core.android.scanner.detail.DetailFragment;
import lib.core.android.scanner.detail.State;
import lib.core.android.scanner.history.HistoryState;
import app.logging.Logger;

import com.milerio.android.bluescanner.office.R;

public class HistoryViewActivity_Detail extends Activity implements DetailFragment.Host {

    public HistoryState state = null;
    public DetailFragment fragment = null;

    static {
        // Makes sure the history view activity class is initialized first
        Logger logger = HistoryViewActivity.LOGGER;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes through only if the fragment in the container allows it.
        // getExtendedFragment throws if that container holds no ExtendedFragment.
        if (getExtendedFragment().allowBack())
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_view__detail);

        // Create the state object
        if (savedInstanceState == null) {
            // On a fresh start the state comes from the launching intent, falling back to an empty
            // HistoryState when none was passed.
            Intent startIntent = getIntent();
            state = startIntent.getParcelableExtra(HistoryState.EXTRA_STATE);
            if (state == null)
                state = new HistoryState();
        } else {
            // On re-creation the state and its multi-choice selection are read from two separate
            // keys. The selection is reattached only if the state itself was found.
            HistoryState savedState = savedInstanceState.getParcelable("FIELD_STATE");
            if (savedState != null)
                savedState.multiChoiceState = savedInstanceState.getParcelable("FIELD_MULTI_CHOICE");
            state = savedState;
        }

        // Create the detail fragment
        Bundle fragment_args = new Bundle();
        // The fragment receives its mode as an enum ordinal, here RESPONSE_MESSAGE.
        fragment_args.putInt(DetailFragment.ARG_MODE, DetailFragment.Mode.RESPONSE_MESSAGE.ordinal());

        if (fragment == null)
            fragment = new DetailFragment();
        // A copy of the argument bundle is applied before replace() puts the fragment in the
        // container, and replace() removes any fragment already there.
        fragment.fragmentArgs = new Bundle(fragment_args);
        fragment.applyArgs();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_history_view__detail, fragment);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.state.save(outState);
        super.onSaveInstanceState(outState);

    }

    // Host interface implementation

    @Override
    public ExtendedFragment getExtendedFragment() {
        // Looks the fragment up in the container instead of using the field, so the result
        // reflects what the fragment manager actually holds; it fails with a RuntimeException on a
        // missing fragment or the wrong type.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_history_view__detail);
        if (fragment == null)
            throw new RuntimeException("Internal Error: No fragment set!");
        if (!(fragment instanceof  ExtendedFragment))
            throw new RuntimeException("Internal Error: Fragment must implement ExtendedFragment");
        return (ExtendedFragment) fragment;
    }
}
