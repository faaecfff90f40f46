package com.milerio.android.bluescanner.demojammer;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.license2.BillingManager;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.jammer.DemoJammerDialog;
import jammer.DemoJammerState;
import app.jammer.DialogListener;

import app.util.ExtraKeyBuilder;

/**
 * Shows the demo jammer dialog and finishes with a result that depends on
 * the button the user pressed.
 */
public class DemoJammerActivity extends Activity implements DialogListener {

	public static final String WAIT_TIME_KEY = ExtraKeyBuilder.buildKey(DemoJammerState.class, "EXTRA_WAIT_TIME_MS");
	public static final Logger LOG = LoggerProvider.getLogger("Acme DemoJammerActivity");

	public DemoJammerState state = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			final Intent intent = this.getIntent();
			final DemoJammerState newState = new DemoJammerState();
			// Wait time in milliseconds; defaults to 7000 when the intent has no such extra.
			newState.max = intent.getIntExtra(WAIT_TIME_KEY, 7000);
			this.state = newState;
		} else {
			// After recreation the saved state is restored instead of reading the intent again.
			this.state = savedInstanceState.getParcelable("FIELD_STATE");
		}

		/**
		 * Show DemoJammerDialog
		 */
		if (savedInstanceState == null) {
			// Shown only on first creation; after recreation the fragment manager restores the
			// existing dialog.
			final DialogFragment dialog = new DemoJammerDialog();
			dialog.show(this.getFragmentManager(), "demo_jammer_dialog");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads back.
		outState.putParcelable("FIELD_STATE", this.state);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Invoked when a button of a dialog is pressed; the activity finishes
	 * afterwards.
	 */
	@Override
	public void onDialogButton(DialogFragment dialog, int button) {
		if (dialog instanceof DemoJammerDialog) {
			final Activity activity = this;

			// Every button except neutral reports RESULT_OK.
			if (button != DialogInterface.BUTTON_NEUTRAL) {
				activity.setResult(Activity.RESULT_OK);
			} else {
				// the neutral button opens the purchase
				activity.setResult(Activity.RESULT_CANCELED);
				// The purchase opens only if the billing singleton has been created.
				final BillingManager purchase = BillingManager.instance;
				if (purchase != null) {
					purchase.openPurchase();
				}
			}
		}
		// Finishes for every dialog, including dialogs of other types.
		this.finish();
	}

	/**
	 * Back button is ignored
	 */
	@Override
	public void onBackPressed() {
	}
}
