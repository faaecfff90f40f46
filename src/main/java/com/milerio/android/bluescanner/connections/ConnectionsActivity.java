/*
 * Hosts the connection screens in one container, at present only the list fragment, and keeps a
 * ConnectionsState that is restored from, or saved into, the instance bundle. onCreate sets the
 * layout, restores the state, calls the onPostSetup hook and then places the start screen's
 * fragment under a tag built from its Screen value. Back presses go to the shown fragment first,
 * which must be an ExtendedFragment.
 */
package com.milerio.android.bluescanner.connections;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.milerio.android.bluescanner.common.ui.ExtendedFragment;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.util.NameUtils;

public class ConnectionsActivity extends Activity implements ConnectionListFragment.Host {

	enum Screen {
		LIST
	}

	// Members
	private ConnectionsState state = null;
	private ConnectionListFragment listFragment = null;

	// ------------------------------------------------------------------------
	// Create main fragments
	// ------------------------------------------------------------------------

	private ConnectionListFragment getListFragment(Bundle savedInstanceState) {
		if (this.listFragment == null) {
			// Check if the fragment has been recreated by the OS. If yes, the
			// activity fragment-reference was also reset and we have to find the
			// right one in the fragment-manager
			if (savedInstanceState != null) {
				this.listFragment = (ConnectionListFragment) getFragmentManager().findFragmentByTag(getFragmentTag(Screen.LIST));
			}

			// A new fragment is made only on a first start or when no fragment with the LIST tag
			// was found.
			if (this.listFragment == null) {
				this.listFragment = new ConnectionListFragment();
			}
		}

		return this.listFragment;
	}

	public String getFragmentTag(Screen screen) {
		// The tag joins the enum class with the constant's name, so each Screen value has its own
		// tag, used both to register and to find its fragment.
		return NameUtils.qualifiedName(screen.getClass(), screen.name());
	}

	// ------------------------------------------------------------------------
	// Session
    // ------------------------------------------------------------------------

	public void initState(Bundle bundle) {
		// A null bundle means a fresh start, so a new state is created instead of being read back.
		if (bundle == null) {
			state = ConnectionsState.create();
		} else {
			state = ConnectionsState.fromBundle(bundle);
		}
	}

	public void saveState(Bundle bundle) {
		state.saveTo(bundle);
	}

	// ------------------------------------------------------------------------
	// Getters/Setters
	// ------------------------------------------------------------------------

	/**
	 * Returns an internal InstanceState of this {@link ConnectionsActivity}.
	 * 
	 * @return The InstanceState.
	 */
	@Override
	public ConnectionsState getState() {
		return state;
	}

	// ------------------------------------------------------------------------
	// Override Callbacks
	// ------------------------------------------------------------------------

	@Override
	public void onBackPressed() {
        // The shown fragment can veto the back press; the activity goes back only when it allows
        // it.
        if (getCurrentFragment().allowBackPressed()) {
            super.onBackPressed();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The state is written before the base class saves, so it is in the bundle that onCreate
		// later receives.
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

	// ------------------------------------------------------
	// Setup Fragments
	// ------------------------------------------------------

	protected void setupViews(Bundle savedInstanceState) {

		setContentView(R.layout.activity_connections);

		// The state is set up before onPostSetup so subclasses can use getState in that hook.
		initState(savedInstanceState);
		onPostSetup();

		// This call caches either the recreated fragment or a new one; the call with null below
		// then returns that cached instance.
		getListFragment(savedInstanceState);

		Screen screen = getStartScreen();

		Fragment newFrag = null;
		switch (screen) {
		case LIST:
			newFrag = getListFragment(null);
			break;
		}

		String newFragTag = getFragmentTag(screen);
		if (newFrag != null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// replace puts the fragment in the activity_connections container, which is where
			// getCurrentFragment looks it up.
			ft.replace(R.id.activity_connections, newFrag, newFragTag);
			ft.commit();
		}
	}

	public Screen getStartScreen() {
		return Screen.LIST;
	}

	// ------------------------------------------------------------------------
	// ExtendedActivity Bridge methods
	// ------------------------------------------------------------------------

	/**
	 * Returns the fragment this activity shows.
	 * 
	 * @return The fragment for this activity, which should implement
	 *         {@link ExtendedFragment}.
	 */
	@Override
	public ExtendedFragment getCurrentFragment() {
		final Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_connections);
		// Both checks throw a RuntimeException, so callers such as onBackPressed need a fragment
		// in the container that implements ExtendedFragment.
		if (fragment == null)
			throw new RuntimeException("Internal Error: No fragment set!");
		if (!(fragment instanceof ExtendedFragment))
			throw new RuntimeException("Internal Error: Fragment must implement ExtendedFragment");
		return (ExtendedFragment) fragment;
	}

	/**
	 * Hook for subclasses, called after the state has been initialized.
	 */
	public void onPostSetup() {
	}
}
