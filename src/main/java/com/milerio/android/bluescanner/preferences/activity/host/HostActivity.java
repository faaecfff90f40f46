/*
 * Activity that hosts the page for changing the server host, shown as one default page in a single
 * fragment container. On first creation it builds a HostSettings object and fills it with the
 * server and port of the current session configuration. When the activity is recreated, it reads
 * that object back from the saved bundle. In both cases the object is given a reference back to
 * this activity.
 */
package com.milerio.android.bluescanner.preferences.activity.host;

import session.HostConfig;

import android.os.Bundle;

import app.cf.CounterPair;
import app.cf.PageLocator;
import app.cf.PageTransitionMode;

import app.config.AppConfiguration;

import dallanix.HostListener;
import dallanix.HostSettings;
import dallanix.HostType;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.callback.ErrorCallback;

public class HostActivity extends PageFragmentActivity implements HostListener {

    // ------------------------------------------------------------------------

    public static final Logger logger = LoggerProvider.getLogger("TEC-IT Change Host");

	/** Location of the initial page of this activity */
	public static final PageLocator defaultPage = new PageLocator("DEFAULT", new ErrorCallback(7));

	/** Mapping of container and activity pages */
	public static final CounterPair pageConfig = new CounterPair(
		R.id.activity_host__fragmentContainer, PageTransitionMode.REPLACE, new PageLocator[] { defaultPage });

	/**
	 * Shared state for the hosted page; it stays null until onCreate has run.
	 */
	public HostSettings hostState = null;

    // ------------------------------------------------------------------------

    @Override
    public final CounterPair createPageState() {
        // Every call returns the same static configuration object.
        return pageConfig;
    }

    @Override
    public final PageLocator getDefaultPage() {
        return defaultPage;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_host);

		// A null bundle means a first start; otherwise the state saved in onSaveInstanceState is
		// read back.
		if(savedInstanceState == null) {
			// Initial state

			hostState = new HostSettings();

			// Set default value from current preferences
			HostConfig host = hostState.m_config.createSession();
			// The server is normalized first, so findByServer matches on the normalized form, and
			// setHost stores that same form.
			String server = AppConfiguration.normalizeUrl(host.getServer());
			int port = host.getPort();
			hostState.setHost(HostType.findByServer(port, server), server, port);
		} else {
			// Restore state from saved instance
			hostState = savedInstanceState.getParcelable("FIELD_STATE");
		}

		// This is set after both branches, so new and restored state both point at the current
		// activity instance.
		hostState.m_hostActivity = this;
    }

	/**
	 * The state is stored under "FIELD_STATE", the key that onCreate reads back when the activity
	 * is recreated.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// State objects are parcelable
		outState.putParcelable("FIELD_STATE", hostState);
		super.onSaveInstanceState(outState);
	}

}
