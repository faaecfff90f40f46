/*
 * Builds the app's main settings screen and keeps its summaries in step with the shared
 * AppConfiguration and its ScanListenerRegistry. The static launch method opens the screen,
 * through a password prompt when settings are locked. onPreferencesReady binds every keyed
 * preference with this activity as change and click listener, fills list entries at runtime, seeds
 * summaries by calling onPreferenceChange with stored values, and can prune categories down to the
 * scanner settings. Later changes flow through onPreferenceChange into the registry or stored
 * preferences, and clicks through onPreferenceClick into sub-screens. The Android lifecycle
 * callbacks mirror their state into an ActivityScanLifecycle, which must be created in onCreate
 * before any other callback runs.
 */
package com.milerio.android.bluescanner.preferences.activity;

import keys.KeyCodeLabel;

import session.HostConfig;

import app.bluetooth.StdIoSettingsHandler;
import app.camera.MiscUtils;
import app.config.AppConfiguration;
import app.config.FeedbackMode;
import app.config.HistoryMode;
import app.config.LockConfig;
import app.config.ScanListenerRegistry;
import app.config.ScannerPreferences;
import app.connection.HistoryError;
import app.dialog.PasswordConfigDialog;
import app.dialog.PasswordResult;
import app.dialog.PasswordResultListener;
import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScanType;
import app.hardware.ScannerHardware;
import app.hardware.ScannerType;
import app.license2.BillingManager;
import app.prefs.CommonKeys;
import app.scan.datawedge.AppLabels;
import app.scan3.ScannerModule;
import app.scan4.Dispatcher;
import app.util.DataSourceFactory;
import app.util.EnumResolver;
import app.util.ExtraKeyBuilder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;


import scanner.ZxingPreferences;

import datasource.DatasourceType;

import device.DeviceSettings;

import device2.ConfigException;
import device2.ErrorCode;

import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.HotkeyMonitoringService;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;
import com.milerio.android.bluescanner.office.connections.ConnectionsActivity;
import com.milerio.android.bluescanner.preference.GlobalScanKeyPreference;
import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.stdio.android.preference.DeviceConfigPreference;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

import app.prefs.PreferenceStore;

import dallanix.HostType;

import history.ActivityCallback;
import history.ActivityScanLifecycle;
import history.ServiceMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import scanwrapper.ScanWrapperScanners;

/** Shows the Preferences of {@code BlueScanner}. */
public class PreferencesActivity extends CommonPreferences implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, PasswordResultListener, ActivityCallback {

    // == Extend Intent ==

    public static final String restrictToScannerSettingsExtra = ExtraKeyBuilder.build(PreferencesActivity.class, "EXTRA_RESTRICT_TO_SCANNER_SETTINGS");

    /**
     * Launches this Activity.
     *
     * @param activity the Activity invoking this Activity
     * @param restrictToScannerSettings to restrict the visible settings to scanner
     */
    public static void launch(final FragmentActivity activity, final boolean restrictToScannerSettings) {

        // The flag travels as an extra under restrictToScannerSettingsExtra, and onCreate reads it
        // back under the same key on first creation.
        final Intent intent = new Intent(activity, PreferencesActivity.class);
        intent.putExtra(restrictToScannerSettingsExtra, restrictToScannerSettings);

        // When settings are locked, the prepared intent goes to the password dialog, which starts
        // it instead of this method; otherwise the screen opens at once.
        final LockConfig lockStatus = AppConfiguration.getInstance().lockConfig;
        if (lockStatus.isSettingsLocked()) {
            PasswordConfigDialog.showStartIntent(activity, intent);
        }
        else {
            activity.startActivity(intent);
        }
    }

    /**
     * These three references are captured once in the constructor and shared by all later
     * callbacks; scanManager is the registry whose source, handlers, active and listeners fields
     * drive the scanner summaries.
     */
    public final AppConfiguration appState;
    public final ScanListenerRegistry scanManager;
    public final ScanWrapperScanners scanners;

    // == Members ==

    public ActivityScanLifecycle lifecycle;

    /**
     * Each of these preference fields is assigned in onPreferencesReady and may stay null when the
     * screen has no matching key, so each use in this class checks for null first.
     */
    public Preference batchScanPreference;
    public ListPreference scannerEnginePreference;
    public Preference ocrPreference;
    public Preference nfcPreference;
    public Preference hardwarePreference;
    public Preference historyPreference;
    public Preference responsePreference;
    public DeviceConfigPreference deviceConfigPreference;
    public Preference hostPreference;
    public Preference passwordPreference;
    public GlobalScanKeyPreference globalScanKeyPreference;

    /**
     * Set in onCreate from the launch extra or from saved state, then read by onPreferencesReady
     * to prune categories and by onResume to skip the billing update.
     */
    public boolean restrictToScannerSettings;

    // Workaround to minimise the number of Toast messages.
    public ScanType lastScannerType;
    /**
     * Together with lastScannerType this holds the selection seen at the previous
     * updateScannerSummaries call, so the batch-scan toast fires only on the change away from the
     * ML Kit barcode engine, not on every refresh.
     */
    public ScannerType lastScanEngine;

    /** Creates a new instance of this class. */
    public PreferencesActivity() {
        // The base class receives the XML resource that defines the preference screen this
        // activity binds.
        super(R.xml.preferences);

        // The configuration singleton and its registry are taken here so the final fields are set
        // before any callback can use them.
        appState = AppConfiguration.getInstance();
        scanManager = appState.scannerSettings;
        final ScanWrapperScanners wrappers = ScanWrapperScanners.instance;
        // Construction fails at once with a NullPointerException when the shared
        // ScanWrapperScanners singleton has not yet been created, since the final scanners field
        // cannot be filled later.
        if (wrappers == null) {
            throw new NullPointerException("Internal Error: ScanWrapperScanners instance must be created before use!");
        }
        scanners = wrappers;

        // The last-seen values start from the current configuration, so the first
        // updateScannerSummaries call compares against the real starting selection rather than
        // null.
        lastScannerType = scanManager.getScanType(ScanButton.SoftwareButton1);
        lastScanEngine = (ScannerType)scanManager.source;
    }

    // Callback from Android environment

    @Override
    public final void onPreferencesReady(final PreferenceScreen screen) {

        // The steps bind preferences by key, fill dynamic list entries, then seed summaries by
        // calling onPreferenceChange directly with stored values; if any screen listed here lacks
        // a key whose result is used without a null check, a NullPointerException follows.
        final PreferenceStore prefs = appState.prefs;

        /*
         * Connection
         */

        if (appState.zxingPreferences == null) {
            // One ZxingPreferences is made, with the internal scanners loaded, and
            // kept on the shared configuration. Later screens reuse it instead of building
            // another.
            final ZxingPreferences manager = new ZxingPreferences(prefs.context, prefs);
            manager.loadScanners(prefs.context, true);
            appState.zxingPreferences = manager;
        }
        // The shared manager binds to each new screen, whether it was just built or reused from an
        // earlier screen.
        appState.zxingPreferences.bindPreferences(screen);

        // The cast requires the XML to declare this key as a GlobalScanKeyPreference; onResume
        // later sets its enabled flag from the accessibility settings.
        globalScanKeyPreference = (GlobalScanKeyPreference)bindPreference(screen, ScannerPreferences.GLOBAL_SCAN_KEY,
                false, this, true, this, true);

        final Preference scanDevice = bindPreference(screen, ScannerPreferences.SCAN_DEVICE_1,
                false, this, true, this, true);
        // Update list in PreferenceActivity
        if (scanDevice != null) {
            // Entries list only the scan types of software button 1 whose scanner type reports
            // available, in the order getScanners returns them; for example three offered types
            // with one unavailable give a two-entry list.
            final ArrayList<String> labels = new ArrayList<String>();
            final ArrayList<String> values = new ArrayList<String>();
            final Context context = ((AppConfiguration)scanManager.lock).prefs.context;
            for (final ScanType scanType : ScanButton.SoftwareButton1.getScanners()) {
                if (scanManager.getScannerType(scanType).isAvailable()) {
                    // The enum name is stored as the entry value because onPreferenceChange parses
                    // it back with EnumResolver.parseEnum.
                    values.add(scanType.name());
                    labels.add(scanType.getName(context));
                }
            }
            // The cast requires the XML to declare this key as a ListPreference, or a
            // ClassCastException follows.
            final ListPreference scanTypePreference = (ListPreference)scanDevice;
            scanTypePreference.setEntries(labels.toArray(new String[0]));
            scanTypePreference.setEntryValues(values.toArray(new String[0]));
        }

        // The batch scan entry is a link to its own sub-screen; its summary comes from
        // updateScannerSummaries.
        batchScanPreference = bindPreference(screen, ScannerPreferences.BATCH_SCAN_DETAIL,
                true, this, false, this, true);

        /*
         * Scan Devices
         */

        scannerEnginePreference = (ListPreference)bindPreference(screen, ScannerPreferences.BARCODE_SCANNER,
                true, this, true, this, true);
        // Engine entries are built like the scan device list: ScannerType names as values,
        // filtered by isAvailable, with getSelectionEntry labels that are also reused for the
        // summary.
        if (scannerEnginePreference != null) {
            final ArrayList<String> labels = new ArrayList<String>();
            final ArrayList<String> values = new ArrayList<String>();

            final Context context = ((AppConfiguration)scanManager.lock).prefs.context;
            for (final ScannerType engine : ScanType.BARCODE_SCANNER.getScanDevices()) {
                if (engine.isAvailable()) {
                    values.add(engine.name());
                    labels.add(engine.getSelectionEntry(context));
                }
            }

            scannerEnginePreference.setEntries(labels.toArray(new String[0]));
            scannerEnginePreference.setEntryValues(values.toArray(new String[0]));
        }

        ocrPreference = bindPreference(screen, ScannerPreferences.SCAN_DEVICE_MLKIT_OCR_DETAIL,
                true, this, false, this, true);
        nfcPreference = bindPreference(screen, ScannerPreferences.SCAN_DEVICE_NFC_DETAIL,
                true, this, false, this, true);
        bindPreference(screen, ScannerPreferences.SCAN_DEVICE_EXTERNAL_DETAIL,
                true, this, false, this, false);
        hardwarePreference = bindPreference(screen, ScannerPreferences.SCAN_DEVICE_HARDWARE_DETAIL,
                true, this, false, this, false);

        /*
         * InputForms
         */

        bindPreference(screen, ScannerPreferences.INPUTFORMS_DETAIL,
                true, this, false, null, false);

        /*
         * Keyboard Output / Keycode Send
         */

        final Preference sendCode = bindPreference(screen, ScannerPreferences.INPUTFORM_KEYCODE_SEND,
                true, this, true, this, true);
        // The stored key code string seeds both the list entries and the initial summary below.
        final String sendCodeValue = prefs.getString(
                R.string.bluescanner_preferences_INPUTFORM_KEYCODE_SEND,
                ScannerPreferences.INPUTFORM_KEYCODE_SEND);

        // The cast and the calls below assume the key code preference exists in the screen.
        final ListPreference sendCodeList = (ListPreference)sendCode;
        final List<String> labels = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();
        KeyCodeLabel keyCode;
        // Each built-in key code gives one entry: a localized label, and the decimal key code as a
        // string value.
        for(int i = 0; i < MiscUtils.KEY_CODES.length; i++) {
            keyCode = MiscUtils.KEY_CODES[i];
            labels.add(keyCode.getLabel(this));
            values.add(String.valueOf(keyCode.keyCode));
        }
        // A stored code missing from the built-in table still gets an entry when it parses as an
        // integer, so the list can show it; for example a stored "300" adds an OTHER-format label
        // with value "300". Non-numeric values are dropped by the empty catch and get no entry.
        if (!values.contains(sendCodeValue)) try {
            Integer.parseInt(sendCodeValue);
            labels.add(getString(R.string.keycode_label_OTHER, sendCodeValue));
            values.add(sendCodeValue);
        }
        catch (final NumberFormatException e) {}
        sendCodeList.setEntries(labels.toArray(new String[0]));
        sendCodeList.setEntryValues(values.toArray(new String[0]));

        // The listener is called directly to render the initial summary; its return value is
        // ignored.
        onPreferenceChange(sendCode, sendCodeValue);

        /*
         * History
         */

        historyPreference = bindPreference(screen, ScannerPreferences.HISTORY_DETAIL,
                true, this, false, this, true);

        /*
         * Response
         */

        responsePreference = bindPreference(screen, ScannerPreferences.RESPONSE_DETAIL,
                true, this, false, this, false);

        /*
         * Feedback
         */

        onPreferenceChange(bindPreference(screen, ScannerPreferences.MANUAL_INPUT_ENABLED,
                false, this, true, this, true), appState.isManualInputEnabled());

        // The success and warning sets are read raw from SharedPreferences and may be null when
        // never saved; FeedbackMode.fromPreferences turns them into a summary. Both preferences
        // must be present, because their bind results are passed on without a null check.
        final String successKey = ScannerPreferences.FEEDBACK_SUCCESS;
        onPreferenceChange(bindPreference(screen, successKey, false, this, true, this, true),
                prefs.sharedPreferences.getStringSet(successKey, null));

        final String errorKey = ScannerPreferences.FEEDBACK_FAILURE;
        final Preference errorPreference = bindPreference(screen, errorKey, false, this, true, this, false);
        // The failure feedback preference is optional in the screen, so it is only seeded when
        // present.
        if (errorPreference != null) {
            onPreferenceChange(errorPreference, prefs.sharedPreferences.getStringSet(errorKey, null));
        }

        final String warningKey = ScannerPreferences.FEEDBACK_WARNING;
        onPreferenceChange(bindPreference(screen, warningKey, false, this, true, this, true),
                prefs.sharedPreferences.getStringSet(warningKey, null));

        /*
         * Transfer Mode
         */

        bindPreference(screen, ScannerPreferences.USE_CONNECTION,
                false, this, true, this, false);

        /*
         * Data
         */

        bindPreference(screen, ScannerPreferences.TYPE_KEY,
                false, this, true, this, false);

        // == Settings ==

        deviceConfigPreference = (DeviceConfigPreference)bindPreference(screen,
                ScannerPreferences.PREFIX_BASE, true, this, false, this, false);

        /*
         * Device
         */

        final Preference displayNamePref = bindPreference(screen, ScannerPreferences.DISPLAY_NAME,
                false, this, true, this, false);
        // The device model serves as the default shown for the display name, while the summary is
        // seeded from the name the configuration currently reports.
        if (displayNamePref != null) {
            displayNamePref.setDefaultValue(android.os.Build.MODEL);
            onPreferenceChange(displayNamePref, appState.getDeviceName());
        }

        // The host entry has no change listener; its summary is computed in refreshState from the
        // current session.
        hostPreference = bindPreference(screen, ScannerPreferences.HOST_PORT,
                true, this, false, null, false);

        // Connections and sign-in only open other screens on click, so they get no change
        // listener.
        bindPreference(screen, ScannerPreferences.CONNECTIONS,
                true, this, false, null, false);
        bindPreference(screen, ScannerPreferences.SIGNIN,
                true, this, false, null, false);

        /*
         * Lock configuration
         */

        bindPreference(screen, ScannerPreferences.LOCK_CONFIG_DETAIL,
                true, this, false, this, true);

        /*
         * Profiles: Import / Export
         */

        passwordPreference = screen.findPreference(CommonKeys.KEY_PREFERENCES_IMPORT);

        /*
         * "Restrict to Scanner Settings"
         */

        if (restrictToScannerSettings) {

            // Only top-level categories with these two keys survive; top-level preferences that
            // are not categories are kept as well.
            final List<String> visibleCategories = Arrays.asList(
                    "PREFERENCES_CATEGORY_STANDARD_VIEW",
                    "PREFERENCES_CATEGORY_SCANNER_SETTINGS"
                    );

            // Categories are collected first and removed afterwards, because removing inside the
            // index loop would shift later entries down and skip some of them.
            final ArrayList<Preference> categoriesToDelete = new ArrayList<>();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                final Preference pref = screen.getPreference(i);
                if (!(pref instanceof PreferenceCategory)
                        || visibleCategories.contains(pref.getKey())) {
                    continue;
                }
                categoriesToDelete.add(pref);
            }

            for (final Preference pref : categoriesToDelete) {
                screen.removePreference(pref);
            }
        }
    }

    /**
     * Recomputes every state-dependent summary from the current configuration, without the
     * batch-scan toast, and redraws the device configuration entry.
     */
    @Override
    public final void refreshState() {

        // Passing false moves the last-seen scanner baseline without showing a warning toast.
        updateScannerSummaries(false);

        if (historyPreference != null) {
            final String summary;
            // Office mode shows only the number of stored entries; every other mode also shows the
            // unsent limit, for example 12 entries with a limit of 100 fills the format with 12
            // and 100.
            switch(AppConfiguration.getInstance().getCurrentAppMode()) {
            case OFFICE: {
                summary = getResources().getString(
                        R.string.bluescanner_preferences_history_detail_summary_office,
                        appState.getHistorySize());
                break; }
            default: {
                final Resources res = getResources();
                summary = res.getString(
                R.string.bluescanner_preferences_history_detail_summary,
                appState.getHistorySize(),
                appState.prefs.getInteger(
                        R.integer.bluescanner_preferences_HISTORY_MAX_UNSENT,
                        ScannerPreferences.HISTORY_MAX_UNSENT));
                break; }
            }
            historyPreference.setSummary(summary);
        }

        if (responsePreference != null) {
            // The summary combines a yes or no label for custom display, the response timeout in
            // seconds and the response charset, each read from preferences with its own default.
            final String yesLabel = getString(
                    R.string.bluescanner_preferences_response_detail_summary_yes);
            final String noLabel = getString(
                    R.string.bluescanner_preferences_response_detail_summary_no);
            final PreferenceStore prefs = appState.prefs;
            final String summary = getResources().getString(
                    R.string.bluescanner_preferences_response_detail_summary,
                    prefs.getBoolean(R.bool.bluescanner_preferences_RESPONSE_CUSTOM_DISPLAY,
                            ScannerPreferences.RESPONSE_CUSTOM_DISPLAY).booleanValue() ? yesLabel : noLabel,
                    prefs.getInteger(R.integer.bluescanner_preferences_HISTORY_RESPONSE_NOT_AFTER_S,
                            ScannerPreferences.HISTORY_RESPONSE_NOT_AFTER_S),
                    prefs.getString(R.string.bluescanner_preferences_HISTORY_RESPONSE_CHARSET,
                            ScannerPreferences.HISTORY_RESPONSE_CHARSET));
            responsePreference.setSummary(summary);
        }

        if (deviceConfigPreference != null) {
            // notifyChanged makes the device configuration entry redraw from its current data.
            deviceConfigPreference.notifyChanged();
        }

        if (hostPreference != null) {
            final String summary;

            // A fresh session is created on each refresh to read the current address and port.
            final HostConfig host = appState.createSession();
            switch(appState.getCurrentAppMode()) {
            case OFFICE: {
                final String address = host.getAddress();
                // In office mode the port and address are matched to a known host type; only
                // CUSTOM shows the raw address and port, and known hosts show their title instead.
                final HostType hostType = HostType.findByServer(host.getPort(), address);
                if (hostType == HostType.CUSTOM) {
                    summary = getResources().getString(
                            R.string.bluescanner_preferences_host_port_summary,
                            host.getAddress(),
                            host.getPort());
                }
                else {
                    summary = hostType.getTitle(this);
                }
                break; }
            default: {
                // Outside office mode the summary always shows the address and port.
                summary = getResources().getString(
                        R.string.bluescanner_preferences_host_port_summary,
                        host.getAddress(),
                        host.getPort());
                break; }
            }

            hostPreference.setSummary(summary);
        }
    }

    /**
     * @return the scan device summary or {@code null} if summary is not needed.
     */
    public final String getScanDeviceSummary(
            final ScannerType scannerType) {

        // Returns null only when both prefix and suffix are empty, which lets callers clear or
        // skip the summary; a prefix "A" with an empty suffix still gives the formatted text with
        // an empty suffix.
        final String prefix = appState.getDataPrefix(scannerType);
        final String suffix = appState.getDataSuffix(scannerType);

        if (TextUtils.isEmpty(prefix) && TextUtils.isEmpty(suffix)) {
            return null;
        }
        return getString(
                R.string.bluescanner_preferences_scandevice_settings_summary,
                prefix,
                suffix);
    }

    /**
     * Rebuilds the scanner-related summaries from the registry and, when showWarning is set and
     * batch scanning is active, warns once when the selection leaves the ML Kit barcode engine.
     */
    public final void updateScannerSummaries(final boolean showWarning) {

        // The scan type of software button 1 and the registry source together define the current
        // barcode selection used throughout this method.
        final ScanType scannerType = scanManager.getScanType(ScanButton.SoftwareButton1);
        final ScannerType scannerEngine = (ScannerType)scanManager.source;
        if (batchScanPreference != null) {
            // The summary starts with the on or off text; when on, it gets the duplicate-avoidance
            // title only if history is not OFF and the barcode scan type uses the ML Kit barcode
            // engine.
            final StringBuilder summary = new StringBuilder(
                    scanManager.active
                    ? getString(R.string.bluescanner_preferences_batch_scan_summary_on)
                    : getString(R.string.bluescanner_preferences_batch_scan_summary_off));
            if (scanManager.active) {
                // The registry's listeners field is read here as the history mode.
                final HistoryMode historyMode = (HistoryMode)scanManager.listeners;
                if (historyMode != HistoryMode.OFF
                        && scannerType == ScanType.BARCODE_SCANNER
                        && scannerEngine == ScannerType.MLKIT_BARCODE_SCANNER) {
                    summary.append(" | ")
                    .append(getString(R.string.bluescanner_preferences_avoid_duplicate_scans_title));
                }
            }
            batchScanPreference.setSummary(summary);
        }

        if (scannerEnginePreference != null) {
            // The engine summary is its selection label, followed by a newline and the prefix and
            // suffix summary when one exists.
            final StringBuilder summary = new StringBuilder(
                    scannerEngine.getSelectionEntry(this));
            final String deviceSummary = getScanDeviceSummary(scannerEngine);
            if (!TextUtils.isEmpty(deviceSummary)) {
                summary.append("\n")
                .append(deviceSummary);
            }
            scannerEnginePreference.setSummary(summary);
        }

        if (ocrPreference != null) {
            // A null result from getScanDeviceSummary clears any earlier summary on these entries.
            ocrPreference.setSummary(
                    getScanDeviceSummary(ScannerType.MLKIT_OCR_SCANNER));
        }

        if (nfcPreference != null) {
            nfcPreference.setSummary(
                    getScanDeviceSummary(ScannerType.NFC_READER));
        }

        if (hardwarePreference != null) {
            hardwarePreference.setSummary(
                    getScanDeviceSummary(ScannerType.HARDWARE));
        }

        /*
         * Check if the batch scan feature is available
         */
        if (showWarning && scanManager.active) {
            // The toast appears only on the change from ML Kit barcode scanning to something else;
            // switching to it or keeping it shows nothing.
            final boolean isBarcodeScan = (scannerType == ScanType.BARCODE_SCANNER);
            final boolean isMlKitBarcodeScan = (scannerEngine == ScannerType.MLKIT_BARCODE_SCANNER);
            final boolean isMlKitBarcodeScanEngine = isBarcodeScan && isMlKitBarcodeScan;
            final boolean wasMlKitBarcodeScan = lastScannerType == ScanType.BARCODE_SCANNER
                    && lastScanEngine == ScannerType.MLKIT_BARCODE_SCANNER;
            if (wasMlKitBarcodeScan && !isMlKitBarcodeScanEngine) {
                Toast.makeText(this, R.string.bluescanner_preferences_batch_scan_toast_unsupported,
                        Toast.LENGTH_LONG).show();
            }
        }
        // The baseline moves on every call, including refreshes with showWarning false, so a later
        // change compares against the latest selection.
        lastScannerType = scannerType;
        lastScanEngine = scannerEngine;
    }

    public final void openHardwareScannerSettings() {

        final Intent intent;
        // The detected hardware family picks a dedicated settings screen; UNITECH_PA700 uses the
        // generic hardware screen, and any other family, or none, ends in a short toast.
        if (HardwareScanners.getInstance().hardwareType ==
                ScannerHardware.ZEBRA_DATAWEDGE) {
            intent = new Intent(this, PreferencesActivity_HardwareScanner_Zebra_DataWedge.class);
        }
        else if (HardwareScanners.getInstance().hardwareType ==
                ScannerHardware.DATALOGIC) {
            intent = new Intent(this, PreferencesActivity_HardwareScanner_Datalogic.class);
        }
        else if (HardwareScanners.getInstance().hardwareType ==
                ScannerHardware.UROVO) {
            intent = new Intent(this, PreferencesActivity_HardwareScanner_Urovo.class);
        }
        else if (HardwareScanners.getInstance().hardwareType ==
                ScannerHardware.UNITECH_PA700) {
            intent = new Intent(this, PreferencesActivity_HardwareScanner.class);
        }
        else {
            intent = null;
        }

        if (intent != null) {
            startActivity(intent);
        }
        else {
            Toast.makeText(this,
                    getString(R.string.bluescanner_preferences_scan_device_toast_no_hw_scanner_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void openScannerSettings(final ScannerType scannerType) {
        final Intent preferencesIntent;
        // The internal camera scanner is matched by identity and opens the extended camera
        // preferences; other modules build their own intent, which may be null.
        final ScannerModule scannerModule = scanners.getScanner(scannerType);
        if (scannerModule == scanners.internalCameraScanner) {
            preferencesIntent = new Intent(this, CameraScannerInternalExtendedPreferences.class);
        }
        else if (scannerModule != null) {
            preferencesIntent = scannerModule.createPreferencesIntent(this);
        }
        else {
            preferencesIntent = null;
        }

        // Both a missing module and a null intent from the module end in the same unavailable
        // toast.
        if (preferencesIntent != null) {
            startActivity(preferencesIntent);
        }
        else {
            Toast.makeText(this,
                    getString(R.string.commons_preferences_unavailable),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // == Callback from Android environment ==

    @Override
    public final void onBackPressed() {

        /*
         * When this activity is the task root, start the scan view in a new task.
         */
        if (isTaskRoot()) {
            // Back would otherwise close the only activity of the task, so the scan view starts in
            // a new task, and FLAG_ACTIVITY_CLEAR_TASK clears this one out of it.
            final Intent intent = new Intent(this, ScanViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            // When other activities sit below this one, the normal back behaviour applies.
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // The application is read early so the authentication reset below can use it.
        final TApplication application = (TApplication)getApplication();

        // A session is initialized before anything else on the screen is set up.
        AppConfiguration.getInstance().createSession().initialize();

        // Only a first creation reads the launch extra; a re-created activity restores the flag
        // saved by onSaveInstanceState, so the restriction survives recreation.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            // A missing extra means the full, unrestricted screen.
            restrictToScannerSettings = intent.getBooleanExtra(restrictToScannerSettingsExtra, false);

            if (!restrictToScannerSettings) {
                // Reset the authentication status
                application.resetAuthentication();
            }
        }
        else {
            // This key must match the one written in onSaveInstanceState.
            restrictToScannerSettings = savedInstanceState.getBoolean("STATE_RESTRICT_TO_SCANNER_SETTINGS");
        }

        // Monitor the lifecycle of this activity in passive mode.
        lifecycle = new ActivityScanLifecycle(
                this,
                this,
                ServiceMode.PASSIVE_MODE);
        // The lifecycle is created before super.onCreate, and the other lifecycle callbacks use it
        // without a null check.
        lifecycle.handleCreate(null);

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // The lifecycle is told of destruction after the base class has finished its own teardown.
        super.onDestroy();
        lifecycle.handleDestroy(null);
    }

    @Override
    public final void onResume() {
        // The lifecycle state is mirrored by hand: RESUMED here, STARTED in onPause and CREATED in
        // onStop.
        super.onResume();

        ActivityScanLifecycle.LOGGER.debug("%s.onResume()", lifecycle.getClass().getSimpleName());
        lifecycle.state = Lifecycle.State.RESUMED;

        // The lifecycle is registered again as the environment's listener, and an error left
        // pending on the environment is then passed to it.
        lifecycle.environment.listener = lifecycle;
        final HistoryError pendingError = lifecycle.environment.pendingError;
        if (pendingError != null) {
            lifecycle.handleError(pendingError);
        }

        // The billing state is refreshed only on the full screen, never in restricted mode.
        if (!restrictToScannerSettings) {
            final BillingManager configHolder = ((TApplication)getApplication())
                    .configHolder;
            if (configHolder != null) {
                configHolder.iab.update(this);
            }
        }

        if (globalScanKeyPreference != null) {
            final Context context = globalScanKeyPreference.getContext();
            final ComponentName cn = new ComponentName(context,
                    HotkeyMonitoringService.class);

            // The hotkey service counts as enabled only when accessibility is on globally and its
            // component appears in the colon-separated list of enabled services, such as a list of
            // two flattened component names in which one matches.
            boolean enabled = false;
            try {
                // get the whole list of services
                final int enabledVal = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
                if (enabledVal != 0) {
                    final String list = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                    if (list != null) {
                        final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                        splitter.setString(list);
                        while (splitter.hasNext()) {
                            // Entries that cannot be parsed into a component name are skipped
                            // rather than treated as a match.
                            final ComponentName componentNameAtPosition = ComponentName.unflattenFromString(splitter.next());
                            if (componentNameAtPosition != null
                                    && componentNameAtPosition.equals(cn)) {
                                enabled = true;
                                break;
                            }
                        }
                    }
                }
            }
            catch (final Settings.SettingNotFoundException e) {
                // setting missing: treated as disabled
            }

            // The computed flag is stored on the preference before its summary and button
            // visibility are refreshed from it.
            globalScanKeyPreference.enabled = enabled;
            globalScanKeyPreference.updateSummary();
            globalScanKeyPreference.updateButtonVisibility();
        }

        /*
         * Update the state of the Hardware scanner preferences
         */
        if (hardwarePreference != null) {
            // The hardware entry is greyed out when no hardware scanner is present.
            hardwarePreference
                    .setEnabled(HardwareScanners.getInstance().hasScanner());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The lifecycle is notified after the base class has started.
        lifecycle.handleStart(null);
    }

    @Override
    public final void onPause() {
        super.onPause();

        ActivityScanLifecycle.LOGGER.debug("%s.onPause()", lifecycle.getClass().getSimpleName());
        // Pausing steps the mirrored state back from RESUMED to STARTED.
        lifecycle.state = Lifecycle.State.STARTED;
    }

    @Override
    public final void onStop() {
        super.onStop();

        ActivityScanLifecycle.LOGGER.debug("%s.onStop()", lifecycle.getClass().getSimpleName());
        // Stopping steps the mirrored state back to CREATED.
        lifecycle.state = Lifecycle.State.CREATED;
    }

    /**
     * Handles the result of a password prompt.
     *
     * @param result the result
     * @param extras the extras
     */
    @Override
    public final void onResult(final PasswordResult result,
            final Bundle extras) {

        // Only a successful prompt goes on to the import action, through the base click handler on
        // the stored import preference; every other result is ignored.
        switch(result) {
        case PASSWORD_PROMPT_SUCCESS: {
            if (passwordPreference != null) {
                super.onPreferenceClick(passwordPreference);
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag is saved under the key onCreate reads on recreation.
        outState.putBoolean("STATE_RESTRICT_TO_SCANNER_SETTINGS", restrictToScannerSettings);
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {

        // Dispatches by key, updating the registry, stored preferences or the summary; it returns
        // true for every accepted change, while invalid scan selections throw
        // IllegalArgumentException instead.
        final String key = preference.getKey();

        if (ScannerPreferences.GLOBAL_SCAN_KEY.equals(key)) {
            // Any change of the global scan key sets the configuration's anchor info as valid.
            appState.anchorInfo.valid = true;
        }
        else if (ScannerPreferences.SCAN_DEVICE_1.equals(key)) {
            // An unparsable value falls back to BARCODE_SCANNER, and any type not offered by
            // software button 1 is rejected before the registry is touched.
            final ScanType scannerType = EnumResolver.parseEnum(
                    ScanType.class, (String)newValue, ScanType.BARCODE_SCANNER);
            if (!Arrays.asList(ScanButton.SoftwareButton1.getScanners()).contains(scannerType)) {
                throw new IllegalArgumentException("Invalid parameter: " + scannerType);
            }
            // The registry is updated before the summaries are rebuilt, so updateScannerSummaries
            // sees the new choice and may show the toast.
            scanManager.handlers = scannerType;
            updateScannerSummaries(true);
        }
        else if (ScannerPreferences.BARCODE_SCANNER.equals(key)) {
            // The default engine comes from a string resource, and valueOf throws if that text is
            // not a ScannerType name.
            final ScannerType scannerDefault = ScannerType.valueOf(
                    getResources().getString(R.string.bluescanner_preferences_BARCODE_SCANNER));
            final ScannerType parsedEngine = EnumResolver.parseEnum(
                    ScannerType.class, (String)newValue, scannerDefault);
            if (!Arrays.asList(ScanType.BARCODE_SCANNER.getScanDevices()).contains(parsedEngine)) {
                throw new IllegalArgumentException("Invalid parameter: " + parsedEngine);
            }
            // The engine is validated against the barcode scan devices before being stored as the
            // registry source.
            scanManager.source = parsedEngine;
            updateScannerSummaries(true);
        }
        else if (ScannerPreferences.USE_CONNECTION.equals(key)) {
            // A null value falls back to the resource default; otherwise Boolean.valueOf yields
            // true only for "true" in any case, so any other text gives false.
            final Boolean defValue = getResources().getBoolean(R.bool.bluescanner_preferences_USE_CONNECTION);
            final String value = newValue != null ? newValue.toString() : null;
            final Boolean useConnection = value != null
                    ? Boolean.valueOf(value)
                    : defValue;

            appState.prefs.putBoolean(useConnection, ScannerPreferences.USE_CONNECTION);
        }
        else if (ScannerPreferences.TYPE_KEY.equals(key)) {

            // An unchanged data type returns early, so the device configuration is not rewritten.
            final ListPreference listPreference = (ListPreference)preference;
            if (listPreference.getValue().equals(newValue)) {
                return true;
            }

            // An unknown type name makes valueOf throw, which the empty catch turns into a null
            // deviceType.
            final String dataType = (String)newValue;
            final Context context = getApplicationContext();
            final PreferenceStore prefs = new PreferenceStore(context);

            DatasourceType deviceType = null;
            try {
                deviceType = DatasourceType.valueOf(dataType);
            }
            catch (final Exception e) {}

            DeviceSettings settings;
            try {
                // The stored JSON of device 0 is read and given the new type and a matching data
                // source; any exception, including a missing device count, falls back to new
                // DeviceSettings for that type.
                if (Dispatcher.readDeviceCount(prefs) <= 0) {
                    throw new ConfigException(ErrorCode.WRONG_OR_MISSING_DEVICE_COUNT);
                }

                settings = Dispatcher.readJsonPreference(prefs,
                        StdIoSettingsHandler.deviceKey(0));

                settings.deviceType = deviceType;
                settings.dataSource = DataSourceFactory.create(deviceType);
            }
            catch (final Exception e) { // Note: Any exception thrown
                settings = new DeviceSettings(deviceType);
            }
            // The device count is written as 1 and device 0's settings are saved, whichever path
            // built them.
            prefs.putString(String.valueOf(1),
                    StdIoSettingsHandler.numDevicesKey);
            Dispatcher.putJsonPreference(prefs, StdIoSettingsHandler.deviceKey(0), settings);
        }
        else if (ScannerPreferences.DISPLAY_NAME.equals(key)) {
            // A null or empty name is saved as given and the summary then shows what getDeviceName
            // returns; a non-empty name is only shown here, not saved.
            final String value = newValue != null ? newValue.toString() : null;
            String name = value;
            if (TextUtils.isEmpty(name)) {
                appState.saveDeviceName(name);
                name = appState.getDeviceName();
            }
            preference.setSummary(
                    getString(
                            R.string.bluescanner_preferences_display_name_summary,
                            AppLabels.getUpperCaseAppName(this),
                            name));
        }
        else if (ScannerPreferences.INPUTFORM_KEYCODE_SEND.equals(key)) {
            // The summary shows the label that MiscUtils derives from the raw key code string.
            preference.setSummary(
                    getString(
                            R.string.bluescanner_preferences_inputform_keycode_send_summary,
                            MiscUtils.getKeyLabel(0, this, (String)newValue)));
        }
        else if (ScannerPreferences.MANUAL_INPUT_ENABLED.equals(key)) {
            // The value must be a Boolean, as it is when seeded from isManualInputEnabled.
            preference.setSummary(
                    ((Boolean)newValue).booleanValue()
                    ? R.string.bluescanner_preferences_manual_input_summary_on
                    : R.string.bluescanner_preferences_manual_input_summary_off);
        }
        else if (ScannerPreferences.FEEDBACK_SUCCESS.equals(key)) {
            CommonPreferences.logger.debug("%s --> newValue = '%s', type = '%s'",
                    key, newValue, newValue != null ? newValue.getClass().getSimpleName() : null);
            // The raw set, possibly null when seeded from unsaved preferences, is turned into a
            // feedback mode whose summary resource is shown.
            final FeedbackMode feedbackMode = FeedbackMode.fromPreferences((Set)newValue);
            preference.setSummary(feedbackMode.getSummaryResId());
        }
        else if (ScannerPreferences.FEEDBACK_FAILURE.equals(key)) {
            CommonPreferences.logger.debug("%s --> newValue = '%s', type = '%s'",
                    key, newValue, newValue != null ? newValue.getClass().getSimpleName() : null);
            // Failure feedback follows the same rule as success feedback.
            final FeedbackMode feedbackMode = FeedbackMode.fromPreferences((Set)newValue);
            preference.setSummary(feedbackMode.getSummaryResId());
        }
        else if (ScannerPreferences.FEEDBACK_WARNING.equals(key)) {
            CommonPreferences.logger.debug("%s --> newValue = '%s', type = '%s'",
                    key, newValue, newValue != null ? newValue.getClass().getSimpleName() : null);
            // Warning feedback follows the same rule as success feedback.
            final FeedbackMode feedbackMode = FeedbackMode.fromPreferences((Set)newValue);
            preference.setSummary(feedbackMode.getSummaryResId());
        }
        else {
            // Keys not handled here go to the base class, and this method still returns true.
            super.onPreferenceChange(preference, newValue);
        }
        return true;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {

        // Routes each click by key to a sub-screen or helper; keys not listed go to the base
        // class, and every click is reported as handled.
        final String k = preference.getKey();

        if (ScannerPreferences.BATCH_SCAN_DETAIL.equals(k)) {
            startActivity(new Intent(this, PreferencesActivity_BatchScan.class));
        }
        else if (ScannerPreferences.BARCODE_SCANNER.equals(k)) {
            // Scan wrapper engines open their module settings and the HARDWARE engine opens the
            // hardware settings; a click on any other engine does nothing.
            final ScannerType scannerType = (ScannerType)scanManager.source;
            if (scannerType.isScanWrapper()) {
                openScannerSettings(scannerType);
            }
            else if (scannerType == ScannerType.HARDWARE) {
                openHardwareScannerSettings();
            }
        }
        else if (ScannerPreferences.SCAN_DEVICE_MLKIT_OCR_DETAIL.equals(k)) {
            openScannerSettings(ScannerType.MLKIT_OCR_SCANNER);
        }
        else if (ScannerPreferences.SCAN_DEVICE_NFC_DETAIL.equals(k)) {
            openScannerSettings(ScannerType.NFC_READER);
        }
        else if (ScannerPreferences.SCAN_DEVICE_EXTERNAL_DETAIL.equals(k)) {
            startActivity(new Intent(this, PreferencesActivity_ExternalScanner.class));
        }
        else if (ScannerPreferences.SCAN_DEVICE_HARDWARE_DETAIL.equals(k)) {
            openHardwareScannerSettings();
        }
        else if (ScannerPreferences.INPUTFORMS_DETAIL.equals(k)) {
            InputFormsActivity.launch(this, null);
        }
        else if (ScannerPreferences.HISTORY_DETAIL.equals(k)) {
            startActivity(new Intent(this, PreferencesActivity_History.class));
        }
        else if (ScannerPreferences.RESPONSE_DETAIL.equals(k)) {
            startActivity(new Intent(this, PreferencesActivity_Response.class));
        }
        else if (ScannerPreferences.HOST_PORT.equals(k)) {
            startActivity(new Intent(this, HostActivity.class));
        }
        else if (ScannerPreferences.CONNECTIONS.equals(k)) {
            ConnectionsActivity.start(this);
        }
        else if (ScannerPreferences.SIGNIN.equals(k)) {
            SignInActivity.launch(this);
        }
        else if (ScannerPreferences.LOCK_CONFIG_DETAIL.equals(k)) {
            // The lock screen opens directly when settings are already locked or no lock key
            // exists; otherwise the password dialog must pass first.
            final Intent startIntent = new Intent(this, PreferencesActivity_LockConfig.class);

            final LockConfig lockStatus = AppConfiguration.getInstance().lockConfig;
            if (lockStatus.isSettingsLocked() || !lockStatus.isLockKeyPresent()) {
                startActivity(startIntent);
            }
            else {
                PasswordConfigDialog.showStartIntent(this, startIntent);
            }
        }
        else if (CommonKeys.KEY_PREFERENCES_IMPORT.equals(k)) {
            // Import follows the same rule, but its prompt carries no intent, and a successful
            // result comes back through onResult.
            final LockConfig lockStatus = appState.lockConfig;
            if (lockStatus.isSettingsLocked() || !lockStatus.isLockKeyPresent()) {
                super.onPreferenceClick(preference);
            }
            else {
                PasswordConfigDialog.showPrompt(this, null);
            }
        }
        else if (CommonKeys.KEY_ABOUT.equals(k)) {
            startActivity(new Intent(this, PreferencesActivity_About.class));
        }
        else {
            if (ScannerPreferences.INPUTFORM_KEYCODE_SEND.equals(k)) {
                // The anchor info is set to lay out from the end before the base class handles the
                // key code click.
                appState.anchorInfo.layoutFromEnd = true;
            }
            super.onPreferenceClick(preference);
        }

        // Every click is reported as handled, including keys this method leaves entirely to the
        // base class.
        return true;
    }
}
