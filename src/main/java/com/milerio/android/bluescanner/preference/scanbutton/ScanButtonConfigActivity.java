/*
 * Lets the user choose which scanner type backs the first software scan button and which key code
 * acts as the global scan hotkey, and stores both in the app preferences. onCreate restores
 * showScannerSettings and hotkeyPosition from the launch intent or saved state, binds the views,
 * then initSoftKey and initHotkey fill both spinners and preselect the stored values. The static
 * applyScannerSelection and applyHotkeySelection take the activity and a spinner position, write
 * the matching preference and refresh the hints or the hotkey settings button. onResume checks
 * whether HotkeyMonitoringService is among the enabled accessibility services, and
 * updateAccessibilityVisibility combines that flag with hotkeyPosition to show the settings button
 * and optionally the AccessibilityDialog.
 */
package com.milerio.android.bluescanner.preference.scanbutton;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluescanner.HotkeyMonitoringService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preference.PreferencesActivity_Scanner;
import com.milerio.android.bluescanner.preference.PreferencesLauncher;

import adapter.KeyValueAdapter;
import adapter.KeyValueItem;

import common.EnumParser;

import config.AppSettings;
import config.LicenseManager;
import config.ScanConfig;

import java.util.ArrayList;

import keycode.KeyCodes;

import keys.PreferenceKeys;

import listener.HotkeySelectionListener;
import listener.ScannerSelectionListener;

import prefs.AppPreferenceStore;
import app.prefs.PreferenceStore;

import scanner.ScanButton;
import scanner.ScannerType;

import util.ExternalLinks;

/**
 * The activity to configure the "Scan" buttons to use.
 */
public class ScanButtonConfigActivity extends AppCompatActivity implements View.OnClickListener,
				AccessibilityDialog.Listener {

	/**
	 * Intent extra key, qualified with this class; onCreate reads it only when there is no saved
	 * instance state.
	 */
	public static final String SHOW_SCANNER_SETTINGS_EXTRA = ExternalLinks.qualifiedName(ScanButtonConfigActivity.class,
					"EXTRA_SHOW_SCANNER_SETTINGS");

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate after recreation.
	 */
	private static final String STATE_SHOW_SCANNER_SETTINGS = "STATE_SHOW_SCANNER_SETTINGS";
	private static final String STATE_HOTKEY_POSITION = "STATE_HOTKEY_POSITION";

	public final AppSettings preferences = AppSettings.getInstance();

	public TextView scannerHint;
	public Spinner scannerSpinner;
	public Button scannerSettingsButton;
	public KeyValueAdapter<String> scannerAdapter;

	/**
	 * Controls whether scannerSettingsButton is visible; survives recreation through
	 * STATE_SHOW_SCANNER_SETTINGS.
	 */
	public boolean showScannerSettings;

	public TextView hotkeyHint;
	public Spinner hotkeySpinner;
	public Button hotkeySettingsButton;
	public KeyValueAdapter<String> hotkeyAdapter;

	/**
	 * True only when the last onResume found HotkeyMonitoringService in the enabled accessibility
	 * services list.
	 */
	public boolean accessibilityEnabled;

	/**
	 * Index of the current entry in hotkeyAdapter, where 0 is the relabeled "none" entry; compared
	 * in applyHotkeySelection to detect the first move away from 0.
	 */
	public int hotkeyPosition;

	/**
	 * Launches a {@link ScanButtonConfigActivity} instance.
	 * 
	 * @param from_Activity
	 *            The activity from which to start the new activity.
	 * 
	 * @param showScannerSettings
	 *            To indicate whether the <b>Scanner Settings</b> button should be shown or not.
	 */
	public static void launch(final Activity from_Activity, final boolean showScannerSettings) {
		final Intent scanButtonConfigActivity = new Intent(from_Activity,
						ScanButtonConfigActivity.class);
		// Routes through PreferencesLauncher only when the caller is not
		// PreferencesActivity_Scanner and the license manager reports a license; otherwise the
		// activity is started directly.
		final boolean insideScannerPrefs = from_Activity instanceof PreferencesActivity_Scanner;
		final boolean useLauncher = !insideScannerPrefs && LicenseManager.getInstance().isLicensed();

		// Setup activity parameters
		scanButtonConfigActivity.putExtra(SHOW_SCANNER_SETTINGS_EXTRA, showScannerSettings);
		// SINGLE_TOP with CLEAR_TOP brings an existing instance forward and clears activities
		// above it instead of stacking a second copy.
		scanButtonConfigActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (useLauncher) {
			PreferencesLauncher.launch(from_Activity, scanButtonConfigActivity);
		} else {
			from_Activity.startActivity(scanButtonConfigActivity);
		}
	}

	@Override
	public final void onClick(final View v) {
		// Both buttons register this activity as listener, so the clicked view is told apart by
		// identity.
		if (v == this.scannerSettingsButton) {
			final Intent scannerIntent = new Intent(this, PreferencesActivity_Scanner.class);
			this.startActivity(scannerIntent);
		} else if (v == this.hotkeySettingsButton) {
			// Opens the system accessibility settings, where the user can enable the hotkey
			// monitoring service.
			final Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			this.startActivity(accessibilityIntent);
		}
	}

	@Override
	public final void onCreate(final Bundle fw_savedInstanceState) {
		super.onCreate(fw_savedInstanceState);

		// Restore the state either from the launching intent or from the saved instance
		if (fw_savedInstanceState == null) {
			final Intent fw_intent = this.getIntent();
			this.showScannerSettings = fw_intent.getBooleanExtra(SHOW_SCANNER_SETTINGS_EXTRA,
							false);
			this.hotkeyPosition = 0;
		} else {
			this.showScannerSettings = fw_savedInstanceState.getBoolean(
							STATE_SHOW_SCANNER_SETTINGS, false);
			this.hotkeyPosition = fw_savedInstanceState.getInt(STATE_HOTKEY_POSITION);
		}

		// Views must be bound before initSoftKey and initHotkey run, since both set adapters on
		// the spinners and initHotkey touches hotkeySettingsButton.
		this.setContentView(R.layout.activity_scanbutton_config);

		final ScrollView scrollView = (ScrollView) this
						.findViewById(R.ViewIds.activity_scanbutton_scrollview);
		this.scannerHint = (TextView) this
						.findViewById(R.ViewIds.activity_scanbutton_scanner_tvHint);
		this.scannerSpinner = (Spinner) this
						.findViewById(R.ViewIds.activity_scanbutton_scanner_spinScanner);
		this.scannerSettingsButton = (Button) this
						.findViewById(R.ViewIds.activity_scanbutton_scanner_btSettings);
		this.scannerSettingsButton.setOnClickListener(this);

		final TextView hotkeyTitle = (TextView) this
						.findViewById(R.ViewIds.activity_scanbutton_hotkey_tvTitle);
		this.hotkeyHint = (TextView) this
						.findViewById(R.ViewIds.activity_scanbutton_hotkey_tvHint);
		this.hotkeySpinner = (Spinner) this
						.findViewById(R.ViewIds.activity_scanbutton_hotkey_spinHotkey);
		this.hotkeySettingsButton = (Button) this
						.findViewById(R.ViewIds.activity_scanbutton_hotkey_btSettings);
		this.hotkeySettingsButton.setOnClickListener(this);

		this.scannerSettingsButton.setVisibility(this.showScannerSettings ? View.VISIBLE
						: View.GONE);

		// Initialize the software key
		initSoftKey();

		// Initialize the hotkey
		initHotkey();

		// A dialog re-created by the fragment manager after recreation is a new instance, so its
		// listener field is pointed at this activity again.
		final AccessibilityDialog dialog = (AccessibilityDialog) this.getFragmentManager()
						.findFragmentByTag("dlg_accessibility");
		if (dialog != null) {
			dialog.listener = this;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onResume() {
		super.onResume();
		// Check whether the hotkey monitoring accessibility service is enabled
		{
			boolean accessibilityFound = false;
			// A missing ACCESSIBILITY_ENABLED setting stays 0 and is treated like disabled, so the
			// services list is not read.
			int accessibilityEnabled = 0;
			final ComponentName expectedComponentName = new ComponentName(this,
							HotkeyMonitoringService.class);
			try {
				accessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(),
								Settings.Secure.ACCESSIBILITY_ENABLED);
			} catch (final Settings.SettingNotFoundException e) {
				// Treated as disabled.
			}

			if (accessibilityEnabled != 0) {
				final String settingValue = Settings.Secure.getString(
								this.getContentResolver(),
								Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				if (settingValue != null) {
					// The setting is a colon-separated list of flattened component names, such as
					// "pkg/.A:pkg/.B"; each entry is unflattened and compared with this app's
					// service, and entries that fail to parse give null and are skipped.
					final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
									':');
					splitter.setString(settingValue);
					while (splitter.hasNext()) {
						final String componentNameString = splitter.next();

						final ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
						if (enabledService != null
										&& enabledService.equals(expectedComponentName)) {
							accessibilityFound = true;
							break;
						}
					}
				}
			}

			this.accessibilityEnabled = accessibilityFound;
			// Passes false so returning to the screen only refreshes the button and never pops the
			// dialog.
			this.updateAccessibilityVisibility(false);
		}
	}

	private void initSoftKey() {
		final ScanConfig scanConfig = this.preferences.scanConfig;
		final ScanButton button = ScanButton.SoftwareButton1;
		final String keyCodeString = scanConfig.getScanner(button);

		// Parallel lists keep the enum name and display name of each scanner at the same index;
		// only types that support SoftwareButton1 and report themselves available are listed.
		final ArrayList<String> scannerNames = new ArrayList<>();
		final ArrayList<String> scannerIds = new ArrayList<>();
		final Context context = scanConfig.settings.store.context;
		scannerNames.clear();
		scannerIds.clear();
		for (final ScannerType scannerType : ScannerType.values()) {
			if (scannerType.getSupportedButtons().contains(button) && scannerType.isAvailable()) {
				scannerIds.add(scannerType.name());
				scannerNames.add(scannerType.getDisplayName(context));
			}
		}

		final String[] scanners = scannerNames.toArray(new String[scannerNames.size()]);
		final String[] elemValues = scannerIds.toArray(new String[scannerIds.size()]);
		// Pairs ids and labels by index into items whose key is the enum name and whose value is
		// the display name.
		final ArrayList items = new ArrayList<>();
		for (int i = 0; i < scanners.length; i++) {
			items.add(new KeyValueItem(elemValues[i], scanners[i]));
		}
		this.scannerAdapter = new KeyValueAdapter<>(this,
						android.R.layout.simple_spinner_dropdown_item, items);

		this.scannerSpinner.setAdapter(this.scannerAdapter);
		this.scannerSpinner.setOnItemSelectedListener(new ScannerSelectionListener(this));

		int index;
		// Linear search for the stored scanner name; when nothing matches, index ends equal to
		// getCount and the spinner keeps its default selection.
		for (index = 0; index < this.scannerAdapter.getCount()
						&& !((KeyValueItem) this.scannerAdapter.getItem(index)).key.equals(keyCodeString); index++) {
		}
		if (index < 0 || index >= this.scannerAdapter.getCount()) {
			return;
		}
		this.scannerSpinner.setSelection(index);
	}

	private void initHotkey() {

		final String scanKey = this.preferences.getScanKey();
		// A non-numeric stored key falls back to 0, so for example "abc" is looked up as "0".
		int _scanKey = 0;
		try {
			_scanKey = Integer.parseInt(scanKey);
		} catch (final NumberFormatException e1) {
			// Nothing to do.
		}
		final String scanKeyString = String.valueOf(_scanKey);

		// Create scan button list
		final int listSize = 76;
		// Takes the first 76 entries of KeyCodes.KEY_CODES, building labels and codes in parallel
		// arrays; the table needs at least that many entries or the loops throw.
		final String[] scanKeyNameList = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			scanKeyNameList[i] = KeyCodes.KEY_CODES[i].getLabel(this);
		}
		final String[] scanKeyCodeList = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			scanKeyCodeList[i] = String.valueOf(KeyCodes.KEY_CODES[i].code);
		}

		// Replace first label in the configuration to be more generic for
		// Hotkeys.
		scanKeyNameList[0] = this.getString(R.string.keycode_label_NONE_scanKey);

		final ArrayList list = KeyValueAdapter.createItems(this,
						scanKeyNameList, scanKeyCodeList, scanKeyString,
						R.string.keycode_label_OTHER);

		this.hotkeyAdapter = new KeyValueAdapter<>(this,
						android.R.layout.simple_spinner_dropdown_item, list);

		this.hotkeySpinner.setAdapter(this.hotkeyAdapter);
		this.hotkeySpinner.setOnItemSelectedListener(new HotkeySelectionListener(this));

		int index;
		// When the stored code is found, hotkeyPosition is overwritten and the button refreshed
		// without a dialog; when not found, hotkeyPosition keeps the value restored in onCreate.
		for (index = 0; index < this.hotkeyAdapter.getCount()
						&& !((KeyValueItem) this.hotkeyAdapter.getItem(index)).key.equals(scanKeyString); index++) {
		}

		if (index >= 0 && index < this.hotkeyAdapter.getCount()) {
			this.hotkeySpinner.setSelection(index);

			this.hotkeyPosition = index;
			this.updateAccessibilityVisibility(false);
		}
	}

	@SuppressWarnings("deprecation")
	public final void updateAccessibilityVisibility(final boolean showDialog) {
		// The button shows once a key other than entry 0 is chosen or the service is already
		// enabled; with entry 0 and no service it is hidden.
		final boolean showHotkeySettings = this.hotkeyPosition != 0 || this.accessibilityEnabled;
		this.hotkeySettingsButton.setVisibility(showHotkeySettings ? View.VISIBLE : View.GONE);

		if (showDialog && !this.accessibilityEnabled) {
			// An existing dialog is looked up by tag first, and a new one is created and wired
			// only when none is found.
			AccessibilityDialog dialog = (AccessibilityDialog) this.getFragmentManager()
							.findFragmentByTag("dlg_accessibility");
			if (dialog == null) {
				dialog = new AccessibilityDialog();
				dialog.listener = this;
			}
			// Showing is skipped once the activity is finishing or destroyed.
			if (!this.isFinishing() && !this.isDestroyed()) {
				dialog.show(this.getFragmentManager(), "dlg_accessibility");
			}
		}
	}

	public static void applyScannerSelection(
					final ScanButtonConfigActivity config_activity, final int position) {
		final ScanConfig scanConfig = config_activity.preferences.scanConfig;
		final KeyValueItem selectedElem;
		// An out-of-range position, or a key that does not parse as a ScannerType name, ends up as
		// ScannerType.NONE.
		if (position >= 0 && position < config_activity.scannerAdapter.getCount()) {
			selectedElem = config_activity.scannerAdapter.getItem(position);
		} else {
			selectedElem = null;
		}
		final ScannerType eligibleScanner;
		if (selectedElem != null) {
			eligibleScanner = (ScannerType) EnumParser.parse(ScannerType.class,
							(String) selectedElem.key, ScannerType.NONE);
		} else {
			eligibleScanner = ScannerType.NONE;
		}

		// Apply configuration
		{
			final ScanButton button = ScanButton.SoftwareButton1;
			final Object scannerName = eligibleScanner.name();
			final AppSettings settings = scanConfig.settings;
			// The preference key is chosen by the button's ordinal: 1 writes SCAN_DEVICE_1, 2
			// writes SCAN_DEVICE_2, and any other ordinal throws IllegalArgumentException.
			switch (button.ordinal()) {
				case 1: {
					final PreferenceStore store = settings.store;
					store.put(scannerName == null
									? Integer.valueOf(R.string.bluescanner_preferences_SCAN_DEVICE_1)
									: scannerName, PreferenceKeys.SCAN_DEVICE_1);
					break;
				}
				case 2: {
					final PreferenceStore store = settings.store;
					store.put(scannerName == null
									? Integer.valueOf(R.string.bluescanner_preferences_SCAN_DEVICE_2)
									: scannerName, PreferenceKeys.SCAN_DEVICE_2);
					break;
				}
				default:
					throw new IllegalArgumentException(String.format("Invalid parameter: %s", button));
			}
		}

		// Update Screen Hints
		{
			/* Default values */
			int scannerHintId = R.string.activity_scanbutton_scanner_tvHint_other;
			// Both hints start from general texts and each case overrides only what it needs;
			// NFC_READER changes both, while types without a case keep the defaults.
			int hotkeyHintId = R.string.activity_scanbutton_hotkey_tvHint_general;
			taskSwitch: switch (eligibleScanner) {

				case MLKIT_BARCODE_SCANNER:
					scannerHintId = R.string.activity_scanbutton_scanner_tvHint_mlkit_barcode;
					break;

				case MLKIT_OCR_SCANNER:
					scannerHintId = R.string.activity_scanbutton_scanner_tvHint_mlkit_ocr;
					break;

				case NFC_READER:
					scannerHintId = R.string.activity_scanbutton_scanner_tvHint_nfc;
					hotkeyHintId = R.string.activity_scanbutton_hotkey_tvHint_nfc;
					break;

				case HW_UNITECH_PA700:

					hotkeyHintId = R.string.activity_scanbutton_scanner_tvHint_unitechPA700;
					break;

				case INTERNAL:
					scannerHintId = R.string.activity_scanbutton_scanner_tvHint_zxing;
					break;

				case HW_ZEBRA_DATAWEDGE:
					scannerHintId = R.string.activity_scanbutton_scanner_tvHint_zebra_datawedge;
					break;

				default:
					break taskSwitch;
			}

			config_activity.scannerHint.setText(scannerHintId);
			config_activity.hotkeyHint.setText(hotkeyHintId);
		}
	}

	public static void applyHotkeySelection(
					final ScanButtonConfigActivity config_activity, final int position) {
		final KeyValueItem hotkeyItem;
		// An out-of-range position stores "0" as the hotkey.
		if (position >= 0 && position < config_activity.hotkeyAdapter.getCount()) {
			hotkeyItem = config_activity.hotkeyAdapter.getItem(position);
		} else {
			hotkeyItem = null;
		}
		final String keyId = hotkeyItem != null ? (String) hotkeyItem.key : String.valueOf(0);

		// Apply configuration
		final AppSettings preferences = config_activity.preferences;
		final AppPreferenceStore store = preferences.store;
		store.put(keyId == null
						? store.context.getString(R.string.bluescanner_preferences_GLOBAL_SCAN_KEY)
						: keyId, PreferenceKeys.GLOBAL_SCAN_KEY);
		// Marks the settings as changed after writing GLOBAL_SCAN_KEY.
		preferences.changed = true;

		// Computed before hotkeyPosition is updated, so it is true only when moving off entry 0:
		// going from 0 to 5 offers the dialog, going from 5 to 7 does not, and picking the current
		// position returns without touching visibility.
		final boolean showSettings = config_activity.hotkeyPosition == 0 && position > 0;
		if (position == config_activity.hotkeyPosition) {
			return;
		}

		config_activity.hotkeyPosition = position;
		config_activity.updateAccessibilityVisibility(showSettings);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// Saves both fields so onCreate can restore them instead of reading the intent extra
		// again.
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_SHOW_SCANNER_SETTINGS, this.showScannerSettings);
		outState.putInt(STATE_HOTKEY_POSITION, this.hotkeyPosition);
	}
}
