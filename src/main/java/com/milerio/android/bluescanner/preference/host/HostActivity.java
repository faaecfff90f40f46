package com.milerio.android.bluescanner.preference.host;

import android.os.Bundle;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;
import app.logging.LoggerProvider;

import config.AppSettings;

import connection.HostTarget;

import hoststate.HostEntries;
import hoststate.HostState;

import app.logging.Logger;

/**
 * This activity holds the {@link HostPage} to show and let the user define the actual host.
 */
public class HostActivity extends PageFragmentActivity implements HostPage.StateProvider {

	public static final Logger LOG = LoggerProvider.getLogger("ACME Change Host");

	/* Default PageFragmentActivity Configuration */
	public static final Page DEFAULT_PAGE = new Page("DEFAULT", new HostPage.Factory());
	public static final PageContainer PAGE_CONTAINER = new PageContainer(R.ViewIds.activity_host__fragmentContainer,
					TransactionMode.REPLACE, new Page[] { DEFAULT_PAGE });

	/* State (which is preserved on orientation changes) */
	public HostState state = null;

	@Override
	public final void onCreate(final Bundle fw_bundle) {
		super.onCreate(fw_bundle);

		// Set a UI with the configured pages
		setContentView(R.layout.activity_host);

		// Initialize the Activity State Holder (either new or from fw_bundle)
		if (fw_bundle == null) {
			final HostState newState = new HostState();
			final HostTarget target = newState.settings.getTarget();

			// Load the fields of the state from the settings
			final String hostname = AppSettings.formatHost(target.getHost());
			final int port = target.getPort();
			newState.update(HostEntries.create(hostname, port), hostname, port);
			this.state = newState;
		} else {
			this.state = fw_bundle.getParcelable("FIELD_STATE");
		}
		this.state.owner = this;
	}

	@Override
	public final void onSaveInstanceState(final Bundle fw_bundle) {
		fw_bundle.putParcelable("FIELD_STATE", this.state);
		super.onSaveInstanceState(fw_bundle);
	}

	@Override
	public final PageContainer getPageContainer() {
		return PAGE_CONTAINER;
	}

	@Override
	public final Page getDefaultPage() {
		return DEFAULT_PAGE;
	}

	@Override
	public final HostState getState() {
		return this.state;
	}

}
