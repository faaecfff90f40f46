package com.milerio.android.activity.utils;

import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.o_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Resets the window's soft input mode while the fragment is started and
 * restores the previous mode when it is stopped.
 */
public class FragmentInputModeHelper implements LifecycleEventObserver {

	/**
	 * The saved soft input mode.
	 */
	public int savedSoftInputMode;

	@Override
	public final void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
		// The owner must be an o_2; any other owner throws ClassCastException here.
		Window window = ((o_2) source).q().getWindow();
		if (event == Lifecycle.Event.ON_START) {
			// Saved before the overwrite so ON_STOP can put it back; a stop without a prior start
			// restores 0.
			savedSoftInputMode = window.getAttributes().softInputMode;
			// setSoftInputMode replaces the whole mode, so any adjust flags are cleared while
			// started, not just the state bits.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		}
		else if (event == Lifecycle.Event.ON_STOP) {
			window.setSoftInputMode(savedSoftInputMode);
		}
	}

}
