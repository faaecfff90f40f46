package com.milerio.android.activity;

import android.view.View;

/**
 * Displays the credits.
 */
public class CreditsActivity extends AboutActivity {

	/**
	 * Creates a {@link CreditsActivity} instance.
	 */
	public CreditsActivity() {
		super("credits.html");
	}
	
	/* (non-Javadoc)
	 * @see com.milerio.android.activity.AboutActivity#onContentLoaded()
	 */
	@Override
	public final void onContentLoaded() {
		// Runs once the content has loaded; the credits button is hidden because this page already
		// shows credits.
		this.creditsButton.setVisibility(View.GONE);
	}
}
