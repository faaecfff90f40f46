/*
 * Shows the progress of an NFC tag read and hands the read data back to the calling activity as a
 * scan result. The base class owns the NFC adapter and a worker fragment whose reader holds the
 * current tag state and result. This activity reads that reader under its lock in updateView,
 * which runs on create, on resume, when NFC is disabled and after each reader result. When
 * confirmation is configured and a tag has been seen, a data view with one section per data kind
 * and an Accept button is shown; otherwise a splash view explains why nothing can be read, and
 * failures appear as toasts. lastTagState, kept across recreation, makes vibration and toasts fire
 * once per change of state rather than on every refresh.
 */
package com.milerio.android.nfcscanner.activity;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.milerio.android.bluescanner.office.R;

import app.nfc.settings.NfcSettings;
import app.scan.ScanCounterView;
import app.scan.ScanOutcome;
import app.scan3.ScanData;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import app.scan.datawedge.HexUtil;

import app.nfc.tech.NdefData;
import app.nfc.tech.NfcVData;
import app.nfc.tech.TagTechnology;

import nfc.reader.NfcReader;
import nfc.reader.ReaderState;
import nfc.reader.TagResult;
import nfc.reader.TagState;

import com.milerio.android.scanwrapper.StopScanTransmitter;

import java.util.ArrayList;

public class NFCReaderActivity extends NFCReaderActivityBase {

	/**
	 * Set in onCreate from the status view's theme color and used whenever a state sets neither
	 * red nor green; being static, it is shared by all instances and overwritten on each onCreate.
	 */
	public static int defaultTextColor;

	// The splash view and its content
	public LinearLayout splashView;

	public TextView splashTitle;

	public TextView splashMessage;

	public Button settingsButton;

	// The data view and its content
	public ScrollView dataView;

	public TextView statusView;

	public ScanCounterView techListSection;

	public ScanCounterView tagIdSection;

	public ScanCounterView ndefSection;

	public ScanCounterView nfcVSection;

	public Button acceptButton;

	/**
	 * Snapshot taken at the end of the previous updateView; a new snapshot that differs from it is
	 * what triggers vibration and toasts.
	 */
	public TagState lastTagState;

	/**
	 * At most one toast is held here; it is cancelled before a new one replaces it and before the
	 * activity finishes.
	 */
	public Toast toast;

	// --- Public interface methods
	// -----------------------------------------------

	/**
	 * Event handler for Accept button.
	 * 
	 * @param button
	 *            The button that has been clicked.
	 */
	public void onAcceptClick(View button) {

		// Read under the reader's lock through the base class, so the check below sees the
		// reader's latest result.
		final TagResult tagResult = getTag();

		// Protect against multiple finish() calls!
		if (!isFinishing()) {

			// Uses the same test that enables the Accept button in updateView, so only a complete
			// result of a supported technology is returned.
			if (isAcceptable(tagResult)) {

				finishWithResult(true, tagResult);

			} else {

				LOG.info("Why is Accept not disabled??????????????????");
			}
		}
	}

	/**
	 * Event handler for Settings button.
	 * 
	 * @param button
	 *            The button that has been clicked.
	 */
	public void onSettingsClick(View button) {

		// Opens the system NFC settings; the button for it is visible only while nfcEnabled is
		// false.
		Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);

		// NEW_TASK together with CLEAR_TASK starts the settings screen in a fresh task of its own
		// instead of on top of this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);
	}

	// --- Overrides of base class
	// -----------------------------------------------------------

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LOG.info("onCreate()");

		if (savedInstanceState != null) {

			// Restoring the last snapshot keeps a recreated activity, for example after rotation,
			// from replaying feedback for a state it has already reported.
			lastTagState = savedInstanceState.getParcelable(SIS_LAST_TAG_STATE);

		} else {

			lastTagState = null;
		}

		setContentView(R.layout.nfc_activity_reader);

		splashView = (LinearLayout) findViewById(R.id.nfc_activity_reader__splashView);

		splashTitle = (TextView) findViewById(R.id.nfc_activity_reader__splashView_tvTitle);

		splashMessage = (TextView) findViewById(R.id.nfc_activity_reader__splashView_tvMessage);

		settingsButton = (Button) findViewById(R.id.nfc_activity_reader__btSettings);

		dataView = (ScrollView) findViewById(R.id.nfc_activity_reader__dataView);

		statusView = (TextView) findViewById(R.id.nfc_activity_reader__dataView_tvStatus);

		// Each section wraps its layout with a title string and is later filled through the static
		// ScanCounterView setters.
		techListSection = new ScanCounterView(R.string.nfcscanner_preferences_technologies_title,
				findViewById(R.id.nfc_activity_reader__dataView_layTechList));

		tagIdSection = new ScanCounterView(R.string.nfcscanner_preferences_page_tagid_preferences_title,
				findViewById(R.id.nfc_activity_reader__dataView_layTagId));

		ndefSection = new ScanCounterView(R.string.nfcscanner_preferences_page_ndef_preferences_title,
				findViewById(R.id.nfc_activity_reader__dataView_layNdef));

		nfcVSection = new ScanCounterView(R.string.nfcscanner_preferences_page_nfc_v_preferences_title,
				findViewById(R.id.nfc_activity_reader__dataView_layNfcV));

		acceptButton = (Button) findViewById(R.id.nfc_activity_reader__btAccept);

		// Captured before updateView can color the status text red or green, so it holds the
		// theme's own color.
		defaultTextColor = statusView.getTextColors().getDefaultColor();

		// Start on the splash view; updateView then decides which of the two views stays visible.
		splashView.setVisibility(View.VISIBLE);

		dataView.setVisibility(View.GONE);

		// The worker fragment was created or found in super.onCreate, so the reader state is
		// available here.
		updateView();

		Toolbar toolbar = (Toolbar) findViewById(R.id.nfc_activity_reader__toolbar);

		setSupportActionBar(toolbar);

		// The toolbar is null-checked because findViewById may not find it; the Z translation
		// raises it above the other views.
		if (toolbar != null) {

			toolbar.setTranslationZ(100);
		}

		toast = null;

		// A stop request of the scan wrapper ends the reader without a result.
		StopScanTransmitter.Receiver.register(this, () -> finishWithResult(false, null));
	}

	/**
	 * The base onResume enables dispatch, refreshes nfcEnabled and hands any pending tag intent to
	 * the reader before the view is redrawn here.
	 */
	@Override
	public final void onResume() {

		super.onResume();

		updateView();
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);

		// Stored under the key that onCreate reads back.
		outState.putParcelable(SIS_LAST_TAG_STATE, lastTagState);
	}

	@Override
	public final void onBackPressed() {

		// Back always cancels: finishWithResult sets RESULT_CANCELED and cancels any visible
		// toast.
		finishWithResult(false, null);
	}

	/**
	 * Called by the base onResume when the adapter is off; updateView then shows the disabled
	 * splash and the settings button.
	 */
	@Override
	public final void onNfcDisabled() {

		updateView();
	}

	// --- Base class ResultListener implementation
	// ------------------------------------------------------------

	@Override
	public final void onResult(TagResult result) {

		// The base class registers the tag-removed callback on API 24 and later before the view is
		// refreshed.
		super.onResult(result);

		LOG.info("onTagResultFinished()");

		updateView();

		// Without required confirmation, an acceptable result is returned at once; with it, the
		// user must press Accept. isFinishing keeps a second result from finishing an activity
		// that is already ending.
		if (!getSettings().uiConfirmNeeded) {

			if (isAcceptable(result) && !isFinishing()) {

				if (isAcceptable(result)) {

					finishWithResult(true, result);

				} else {

					LOG.info("Why is Accept not disabled??????????????????");
				}
			}
		}
	}

	// --------------------------------------------------------

	public static boolean isAcceptable(TagResult result) {

		// Example: a result with complete true but techSupported false yields false, so Accept
		// stays disabled and no automatic finish happens.
		return ((result != null) && (result.complete) && (result.techSupported));
	}

	/**
	 * On success the result must be non-null, because its text, data and config are read. The
	 * ScanData gets an ID entry when tag id reading is on, then one TEXT entry when NDEF or NfcV
	 * reading is on; the TEXT entry holds the NDEF text and the NfcV text joined by the configured
	 * separator, so with separator ";" the values "abc" and "def" give "abc;def". If both are
	 * absent the TEXT entry is the empty string.
	 */
	public final void finishWithResult(boolean success, TagResult result) {

		if (success) {

			NfcSettings settings = getSettings();

			ArrayList<ScanResultData> resultDataList = new ArrayList<>();

			if (settings.tagIdReadEnabled) {

				String tagId = result.getText();

				resultDataList.add(new ScanResultData(ScanResultDataType.ID, tagId));
			}

			if (settings.ndefReadEnabled || settings.nfcVReadEnabled) {

				ArrayList<String> texts = new ArrayList<>();

				NdefData ndef = result.ndefData;

				if (ndef != null) {

					texts.add(ndef.getText());
				}

				NfcVData nfcV = result.nfcVData;

				if (nfcV != null) {

					texts.add(nfcV.getText());
				}

				String ndefData = TextUtils.join(result.config.ndefRecordSeparator, texts);

				resultDataList.add(
						new ScanResultData(ScanResultDataType.TEXT, ndefData));
			}

			// getSettings returns this same reader config, so settings above and config here are
			// one object; its prefix and suffix are stored in the name and description fields.
			NfcSettings config = workerFragment.state.config;

			ScanData scanData = new ScanData();
			scanData.results = resultDataList.toArray(new ScanResultData[0]);
			scanData.name = config.dataPrefix;
			scanData.description = config.dataSuffix;

			ScanResult scanResult = new ScanResult(ScanResultType.NFC, scanData);

			Intent resultData = new Intent();
			// The caller reads the scan result from the "SCAN_RESULT" extra.
			resultData.putExtra("SCAN_RESULT", scanResult);

			setResult(Activity.RESULT_OK, resultData);

		} else {

			setResult(Activity.RESULT_CANCELED);
		}

		// Cancelled before finish so a long toast does not stay on screen after the activity ends.
		if (toast != null) {

			toast.cancel();

			toast = null;
		}

		finish();
	}

	/**
	 * The vibrate setting filters outcomes: ON vibrates for both, SUCCESS and FAILURE only for the
	 * matching outcome, and any other setting returns without vibrating. A success gives a 100 ms
	 * pulse and a failure a 500 ms pulse; nothing happens if there is no vibrator service.
	 */
	public final void playFeedback(ScanOutcome outcome) {

		switch (getSettings().uiVibrate) {

		case ON:
			break;
		case SUCCESS:
			if (outcome != ScanOutcome.SUCCESS) {

				return;
			}

			break;
		case FAILURE:
			if (outcome != ScanOutcome.FAILURE) {

				return;
			}

			break;

		default:
			return;
		}

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		if (vibrator != null) {

			switch (outcome) {
			case SUCCESS:
				vibrator.vibrate(100);
				break;
			case FAILURE:
				vibrator.vibrate(500);
				break;
			}
		}
	}

	public final void updateView() {

		final NfcReader reader = workerFragment.state;

		final TagState tagState;

		// Both fields are copied inside one lock so the snapshot cannot mix values from before and
		// after a reader update.
		synchronized (reader) {

			tagState = new TagState();
			tagState.success = reader.tagPresent;
			tagState.state = reader.state;
		}

		final TagResult tagResult = getTag();

		// The data view needs NFC available and enabled, an unlocked device, required
		// confirmation, and some activity: a result, a present tag, or a state other than INIT. In
		// every other case the splash is shown and failures are reported by toast instead.
		if (nfcAvailable && nfcEnabled &&
				!isDeviceLocked() && getSettings().uiConfirmNeeded	&& 
				(tagResult != null || tagState.success || (tagState.state != ReaderState.INIT))) {

			dataView.setVisibility(View.VISIBLE);
			acceptButton.setVisibility(View.VISIBLE);

			splashView.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);

			final boolean tagStateChanged = !tagState.equals(lastTagState);

			// --- State message and text color
			StringBuilder sb = new StringBuilder();
			int color = defaultTextColor;

			// Picks the status text and color; vibration happens only when the snapshot changed,
			// so a repeated refresh in the same state stays silent.
			switch (tagState.state) {
			case INIT:
				sb.append(getString(R.string.nfcscanner_progress_init_disconnected));
				break;
			case WRONG_TECH:
				sb.append(getString(R.string.nfcscanner_progress_wrongTech));
				sb.append(" ");
				if (tagState.success) {
					sb.append(getString(R.string.nfcscanner_status_tag_connected));
					color = Color.RED;
					if (tagStateChanged) {
						playFeedback(ScanOutcome.FAILURE);
					}
				} else {
					sb.append(getString(R.string.nfcscanner_status_tag_disconnected));
					color = Color.RED;
				}
				break;
			case TRANSCEIVING:
				sb.append(getString(R.string.nfcscanner_progress_transceiving));
				color = Color.GREEN;
				break;
			case FAILED:
				sb.append(getString(R.string.nfcscanner_progress_failed));
				color = Color.RED;
				if (tagStateChanged) {
					playFeedback(ScanOutcome.FAILURE);
				}
				break;
			case DONE:
				// Done does not mean valid data - must check this here too!
				boolean dataIsInvalid = false;

				// Invalid when there is no result, when NDEF data exists but was not parsed, or
				// when NfcV data exists but has no bytes.
				TagResult result = getTag();
				if ((result == null) || ((result.ndefData != null) && !result.ndefData.parsed)
						|| ((result.nfcVData != null) && (result.nfcVData.getBytes() == null))) {

					dataIsInvalid = true;
				}

				if (dataIsInvalid) {

					sb.append(getString(R.string.nfcscanner_progress_done_invalid));
					color = Color.RED;
					// Failure feedback is given only while the tag is still present.
					if (tagState.success && tagStateChanged) {
						playFeedback(ScanOutcome.FAILURE);
					}

				} else {

					sb.append(getString(R.string.nfcscanner_progress_done));
					sb.append(" ");
					if (tagState.success) {
						sb.append(getString(R.string.nfcscanner_status_tag_connected));
						color = Color.GREEN;
						if (tagStateChanged) {
							playFeedback(ScanOutcome.SUCCESS);
						}
					} else {
						sb.append(getString(R.string.nfcscanner_status_tag_disconnected));
					}
				}
				break;
			default:
				break;
			}

			statusView.setText(sb.toString());
			statusView.setTextColor(color);

			// --- Data
			if (tagResult != null) {

				NfcSettings settings = getSettings();

				// --- Supported technology types
				ArrayList<String> techStrings = new ArrayList<>();

				// A null tech list gives an empty list, and joining it shows an empty technology
				// section.
				if (tagResult.techs != null) {

					for (TagTechnology tech : tagResult.techs) {

						techStrings.add(tech.name());
					}
				}

				ScanCounterView.setSuccessText(techListSection, TextUtils.join("\n", techStrings));
				ScanCounterView.setFailText(techListSection, null);

				// --- Text
				if (settings.tagIdReadEnabled) {

					String text;
					String details;

					text = tagResult.getText();

					// An empty or null tag id is shown as the no-data string.
					if (TextUtils.isEmpty(text)) {
						text = getString(R.string.nfcscanner_result_no_data);
					}

					details = "";

					ScanCounterView.setSuccessText(tagIdSection, text);
					ScanCounterView.setFailText(tagIdSection, details);

					ScanCounterView.setVisible(tagIdSection, true);

				} else {

					ScanCounterView.setVisible(tagIdSection, false);
				}

				if (settings.ndefReadEnabled) {

					String text;
					String details;

					NdefData ndefData = tagResult.ndefData;

					if (ndefData != null) {

						text = ndefData.getText();

						// With details enabled, only the first NDEF message is shown in hex, from
						// offset 0 over its full byte length.
						if (getSettings().uiShowDetails) {

							byte[] rawNDEF = null;

							NdefMessage[] messages = ndefData.messages;

							if ((messages != null) && (messages.length > 0)) {

								rawNDEF = messages[0].toByteArray();
							}

							details = ((rawNDEF != null) ? HexUtil.toHex(0, rawNDEF.length, rawNDEF) : "");

						} else {
							details = "";
						}

					} else {

						text = getString(R.string.nfcscanner_result_no_data);
						details = "";
					}

					ScanCounterView.setSuccessText(ndefSection, text);
					ScanCounterView.setFailText(ndefSection, details);

					ScanCounterView.setVisible(ndefSection, true);

				} else {

					ScanCounterView.setVisible(ndefSection, false);
				}

				if (settings.nfcVReadEnabled) {

					String text;
					String details;

					NfcVData nfcVData = tagResult.nfcVData;

					if (nfcVData != null) {

						text = nfcVData.getText();

						if (getSettings().uiShowDetails) {

							byte[] data = nfcVData.getBytes();

							// Unlike the NDEF hex, this passes the configured NfcV block start and
							// block length to HexUtil instead of the array bounds.
							details = ((data != null)
									? HexUtil.toHex(nfcVData.config.nfcVDataBlockStart,
											nfcVData.config.nfcVDataBlockLength, data)
									: "");
						} else {
							details = "";
						}

					} else {

						text = getString(R.string.nfcscanner_result_no_data);
						details = "";
					}

					ScanCounterView.setSuccessText(nfcVSection, text);
					ScanCounterView.setFailText(nfcVSection, details);

					ScanCounterView.setVisible(nfcVSection, true);

				} else {

					ScanCounterView.setVisible(nfcVSection, false);
				}

				// --- Accept button
				acceptButton.setEnabled(isAcceptable(tagResult));

			} else {

				// Without a result there is nothing to accept.
				acceptButton.setEnabled(false);
			}

		} else {

			dataView.setVisibility(View.GONE);
			acceptButton.setVisibility(View.GONE);

			splashView.setVisibility(View.VISIBLE);
			// The settings button is visible whenever nfcEnabled is false.
			settingsButton.setVisibility(nfcEnabled
					? View.GONE
					: View.VISIBLE);

			int message = 0;

			// Splash texts are chosen in order: no hardware, NFC disabled, device locked, then
			// ready.
			if (!nfcAvailable) {

				splashTitle.setText(R.string.nfcscanner_splashView_tvTitle_hardwareUnavailable);
				splashMessage.setText(R.string.nfcscanner_splashView_tvMessage_hardwareUnavailable);

			} else if (!nfcEnabled) {

				splashTitle.setText(R.string.nfcscanner_splashView_tvTitle_hardwareDisabled);
				splashMessage.setText(R.string.nfcscanner_splashView_tvMessage_hardwareDisabled);

			} else if (isDeviceLocked()) {

				splashTitle.setText(R.string.nfcscanner_splashView_tvTitle_deviceLocked);
				splashMessage.setText(R.string.nfcscanner_splashView_tvMessage_deviceLocked);

			} else {

				splashTitle.setText(R.string.nfcscanner_splashView_tvTitle_ready);
				message = R.string.nfcscanner_splashView_tvMessage_ready;
				splashMessage.setText(R.string.nfcscanner_splashView_tvMessage_ready);

				// On the ready splash, failures are reported by toast only once per state change
				// and only while a tag is present.
				final boolean tagStateChanged = !tagState.equals(lastTagState);

				switch (tagState.state) {

				case WRONG_TECH:
					if (tagStateChanged && tagState.success) {

						message = R.string.nfcscanner_splashView_tvMessage_wrongTech;
						playFeedback(ScanOutcome.FAILURE);
						// The earlier toast is cancelled so toasts do not queue up behind each
						// other.
						if (toast != null) {
							toast.cancel();
							toast = null;
						}

						toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

						toast.show();
					}
					break;
				case FAILED:
					if (tagStateChanged && tagState.success) {

						message = R.string.nfcscanner_splashView_tvMessage_failed;
						playFeedback(ScanOutcome.FAILURE);
						if (toast != null) {
							toast.cancel();
							toast = null;
						}

						toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

						toast.show();
					}
					break;
				case DONE:
					// For a finished but unacceptable result, the toast names the first enabled
					// data item that is missing, checking tag id, then NDEF, then NfcV; e.g. id
					// present and NDEF enabled but absent gives the no-NDEF message. If none
					// matches, the ready message is used.
					if (tagStateChanged && tagState.success && (tagResult != null) && !isAcceptable(tagResult)) {

						NfcSettings settings = getSettings();

						if (settings.tagIdReadEnabled && (tagResult.payload==null)) {

							message = R.string.nfcscanner_splashView_tvMessage_noTagId;

						} else if (settings.ndefReadEnabled && (tagResult.ndefData==null)) {

							message = R.string.nfcscanner_splashView_tvMessage_noNdefData;

						} else if (settings.nfcVReadEnabled && (tagResult.nfcVData==null)) {

							message = R.string.nfcscanner_splashView_tvMessage_noNfcvData;
						}

						playFeedback(ScanOutcome.FAILURE);
						if (toast != null) {
							toast.cancel();
							toast = null;
						}

						toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

						toast.show();
					}
					break;
				default:
					break;
				}
			}
		}

		// Stored on both branches so the next call compares against this snapshot.
		lastTagState = tagState;
	}

	/**
	 * Bundle key for lastTagState in the saved instance state.
	 */
	private static final String SIS_LAST_TAG_STATE = "LAST_TAG_STATE";
}
