/*
 * Shared lifecycle for the NFC reader screen: it detects NFC hardware, sets up foreground dispatch
 * so tags found while this screen is in front are delivered back to it, and keeps the tag reader
 * in a worker fragment. Settings come from the caller's "PARAMETERS" bundle or else from stored
 * preferences and are used only when the worker fragment is first created. onResume turns on
 * dispatch and the adapter-state receiver, attaches this activity as the reader's listener and
 * passes an unprocessed tag intent to the reader; onPause undoes these steps. intentProcessed,
 * saved across recreation and reset by onNewIntent, lets each intent reach the reader once.
 */
package com.milerio.android.nfcscanner.activity;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import compat.NfcHelper;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.nfc.settings.NfcSettings;
import app.scan.NfcStateReceiver;
import app.scan.ScanFragment;

import androidx.fragment.app.FragmentManager;

import nfc.reader.NfcReader;
import nfc.reader.ResultListener;
import nfc.reader.TagRemovedListener;
import nfc.reader.TagResult;

public abstract class NFCReaderActivityBase extends AppCompatActivity implements ResultListener {

	public static final Logger LOG = LoggerProvider.getLogger("NFCReaderActivity");

	/**
	 * Adapter state broadcasts go to stateReceiver while the activity is resumed.
	 */
	public static final IntentFilter adapterStateFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);

	/**
	 * Stays null without NFC hardware; every dispatch, receiver and listener step in onResume and
	 * onPause is skipped then.
	 */
	public NfcAdapter nfcAdapter = null;

	/**
	 * Relaunches this same class as single top, so a tag found in the foreground arrives through
	 * onNewIntent on the running instance.
	 */
	public PendingIntent pendingIntent = null;

	public IntentFilter[] techFilters = null;

	public NfcStateReceiver stateReceiver = null;

	public boolean nfcAvailable = false;

	public boolean nfcEnabled = false;

	public boolean foregroundDispatchEnabled = false;

	/**
	 * True once the current intent has been given to the reader; reset only by onNewIntent.
	 */
	public boolean intentProcessed = false;

	public ScanFragment workerFragment = null;

	@Override
	public void onResult(TagResult result) {

		final NfcReader mgr = workerFragment.state;

		if (result != null) {
			boolean complete = result.complete;
		}

		// The flag and the SDK check both gate the API 24 tag-removed callback.
		if (NfcReader.isApi24Plus) {

			// On API 24+ register a callback that is notified when the tag is removed
			Intent intent = getIntent();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Tag tag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				
				if (tag != null) {
					// The tag comes from the current intent's EXTRA_TAG; without one no callback
					// is registered.
					NfcHelper.setOnTagRemovedListener(nfcAdapter, tag, new TagRemovedListener(mgr));
				}
			}
		}
	}

	public final NfcSettings getSettings() {

		// Config of the worker fragment's reader, fixed when that reader was created in onCreate.
		return workerFragment.state.config;
	}

	public final TagResult getTag() {

		final NfcReader mgr = workerFragment.state;

		// Reads under the reader's lock, the same lock updateView takes for its snapshot.
		synchronized (mgr) {

			return mgr.result;
		}
	}

	protected boolean isDeviceLocked() {

		// On API 22 and later the device lock state is used; older versions fall back to the
		// keyguard state.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			return km.isDeviceLocked();
		}

		return km.isKeyguardLocked();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			intentProcessed = savedInstanceState.getBoolean(SIS_INTENT_PROCESSED);
		}

		// NFC counts as available only if the feature is declared and a default adapter exists.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {

			if (NfcAdapter.getDefaultAdapter(this) != null) {

				nfcAvailable = true;
				nfcAdapter = NfcAdapter.getDefaultAdapter(this);

				// From API 31 a PendingIntent must state its mutability; it is made mutable so the
				// system can add tag extras to the delivered intent.
				if (Build.VERSION.SDK_INT >= 31) {
					pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							PendingIntent.FLAG_MUTABLE);
				} else {
					pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							0);
				}

				IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
				
				// Dispatch accepts NDEF, tech and plain tag discoveries; onResume passes null tech
				// lists.
				techFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), tech,
						new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };

				stateReceiver = new NfcStateReceiver(0, this);
			}
		}

		// Get settings from activity arguments...
		NfcSettings settings = null;

		Intent callIntent = getIntent();

		if (callIntent != null) {

			Bundle arguments = callIntent.getBundleExtra("PARAMETERS");

			// Settings passed by the caller take precedence over stored preferences.
			if ((arguments != null) && arguments.containsKey("SETTINGS")) {

				settings = (NfcSettings) arguments.getParcelable("SETTINGS");
			}
		}

		// ... or load settings from preferences.
		if (settings == null) {

			settings = NfcSettings.load(this);
		}

		// Load or create worker fragment
		FragmentManager fm = getSupportFragmentManager();
		// A new reader is created only when no fragment with this tag exists, so an existing
		// reader keeps its config and state.
		workerFragment = (ScanFragment) fm.findFragmentByTag("nfc_worker_fragment");

		if (workerFragment == null) {

			LOG.info("create WorkerFragment");

			workerFragment = new ScanFragment();

			workerFragment.state = new NfcReader(settings);

			fm.beginTransaction().add(workerFragment, "nfc_worker_fragment").commit();
		}

	}
	
	/**
	 * The new intent replaces the current one and the flag is cleared, so the following onResume
	 * hands it to the reader.
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LOG.info("onNewIntent()");
		// onResume gets called after this to handle the intent
		intentProcessed = false;		
		setIntent(intent);
	}

	@Override
	public final void onDestroy() {

		// Only a real finish stops the reader thread and passes the reader a null intent;
		// recreation keeps it running.
		if (isFinishing()) {

			final NfcReader mgr = workerFragment.state;

			if (mgr.thread != null) {
				mgr.thread.interrupt();
			}
			
			mgr.thread = null;
			mgr.handleIntent(null);
		}

		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// The listener is cleared so reader results are not delivered to a paused activity; it is
		// set again in onResume.
		if (nfcAdapter != null) {

			if (foregroundDispatchEnabled) {

				foregroundDispatchEnabled = false;

				nfcAdapter.disableForegroundDispatch(this);
			}

			if (stateReceiver != null) {

				unregisterReceiver(stateReceiver);
			}

			workerFragment.state.notifier.listener = null;

		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (nfcAdapter != null) {

			if (!foregroundDispatchEnabled) {

				foregroundDispatchEnabled = true;

				nfcAdapter.enableForegroundDispatch(this, pendingIntent, techFilters, null);
			}

			if (stateReceiver != null) {

				registerReceiver(stateReceiver, adapterStateFilter);
			}

			// nfcEnabled is refreshed on every resume, and the subclass is told when NFC is off.
			if (!(nfcEnabled = nfcAdapter.isEnabled())) {

				onNfcDisabled();
			}

			workerFragment.state.notifier.listener = this;

			// All three discovery actions are passed to the reader the same way; other actions,
			// such as a normal launch, are ignored.
			if (!intentProcessed) {

				intentProcessed = true;

				LOG.info("processIntent()");

				Intent intent = getIntent();
				String action = intent.getAction();

				if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

					LOG.info("NDEF discovered");

					workerFragment.state.handleIntent(intent);

				} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

					LOG.info("TECH discovered");
					
					workerFragment.state.handleIntent(intent);

				} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

					LOG.info("TAG discovered");
					
					workerFragment.state.handleIntent(intent);
				}
			}
		}
	}

	/**
	 * Saving the flag keeps a recreated activity from giving the same tag intent to the reader
	 * twice.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// needed to be sure not to process same intent twice!
		outState.putBoolean(SIS_INTENT_PROCESSED, intentProcessed);
	}

	// --- Abstract stubs
	// ---------------------------------------------------------------

	public abstract void onNfcDisabled();

	// --- Statics
	// ----------------------------------------------------------------------------------------

	// Saved instance state keys
	private static final String SIS_INTENT_PROCESSED = "org.ndeftools.util.activity.state.intent_processed"; //$NON-NLS-1$

}
