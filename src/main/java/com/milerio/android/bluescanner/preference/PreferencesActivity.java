/*
 * Main settings screen: it builds the top-level preference list from R.xml.preferences, fills each
 * entry's summary from AppSettings, and sends clicks to sub-screen activities. The lock and
 * password entries go through a PasswordPrompt first when the license is locked and a password is
 * set. onCreatePreferences keeps several preferences in fields, and updateSummaries later fills
 * them with text built from stored settings. onPreferenceChange saves a few values itself and is
 * also called directly during setup to give entries their first summary. A passive
 * HistoryManagerBase follows the activity's lifecycle, and each callback is forwarded to it with a
 * null argument.
 */
package com.milerio.android.bluescanner.preference;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import appinfo.AppInfo;

import appsettings.AppSettings;
import appsettings.LicenseManager;
import appsettings.ScanConfig;

import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.historyservice.HistoryManagerBase;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionsActivity;
import com.milerio.android.bluescanner.office.connections.SignInActivity;
import com.milerio.android.bluescanner.preference.host.HostActivity;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.stdio.android.preference.DeviceConfigPreference;

import components.AppComponents;

import connection.ConnectionManager;

import history.HistoryConfig;

import host.HostConfig;

import hostpreset.HostPreset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import keycodes.KeyCodes;

import prefs.PrefKeys;

import scannerconfig.ScannerConfig;

import scanners.SoftKeyType;

import scannersetup.Constants;
import scannersetup.ScannerFactory;

import scantype.ScanType;
import scantype.ScanTypeDefaults;

import session.AppSession;

import settings.ActionKeys;
import settings.ConfigStore;
import settings.SettingsStore;

/**
 * Passes itself both as the listener for its own password prompts and as the history manager's
 * listener.
 */
public class PreferencesActivity extends CommonPreferences
        implements PasswordPrompt.PasswordPromptListener, HistoryManagerBase.Listener {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Created in onCreate before the base class is set up; every later lifecycle callback forwards
     * to it without a null check.
     */
    public HistoryManagerBase historyManager;

    /**
     * The AppSettings singleton, captured in onCreatePreferences and read by the change and
     * summary handlers.
     */
    public AppSettings appSettings;

    /**
     * Set in onCreatePreferences; updateSummaries calls notifyChanged on it only when the layout
     * provided the entry.
     */
    public DeviceConfigPreference deviceConfigPreference;

    /**
     * These entries, like hostPreference, hold whatever setupPreference returned; updateSummaries
     * skips any that are null.
     */
    public Preference scannerPreference;
    public Preference historyPreference;
    public Preference responsePreference;

    public Preference hostPreference;
    /**
     * Looked up directly from the screen; onPasswordPromptResult uses it to replay the click once
     * the prompt succeeds.
     */
    public Preference passwordPreference;

    /**
     * Hands the top-level layout resource to the base class.
     */
    public PreferencesActivity() {
        super(R.xml.preferences);
    }

    /**
     * Only PASSWORD_PROMPT_SUCCESS does anything; any other event leaves the screen as it was.
     */
    @Override
    public final void onPasswordPromptResult(final PasswordPrompt.PasswordPromptEvent event,
            final Serializable context) {
        switch (event) {
        case PASSWORD_PROMPT_SUCCESS:
            if (passwordPreference != null) {
                // Calls the base handler rather than this class's onPreferenceClick, which would
                // still see a locked license and show the prompt again.
                super.onPreferenceClick(passwordPreference);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public final void onCreatePreferences(final PreferenceScreen screen) {
        this.appSettings = AppSettings.getInstance();
        // Create the preference components once and bind them to the screen
        if (this.appSettings.components == null) {
            final SettingsStore store = this.appSettings.store;
            // The components live on the shared AppSettings, so later visits reuse them and
            // setOption with the default option runs only on the first build.
            final AppComponents components = new AppComponents(store.context, store);
            components.setOption(components.defaultOption, true);
            this.appSettings.components = components;
        }
        // Attached on every creation, including when the components were built earlier, so each
        // new screen gets bound.
        this.appSettings.components.attach(screen);

        // --- Setup Scanner Preferences
        this.scannerPreference =
                setupPreference(screen, PrefKeys.PREF_SCANNER, true, false);

        // --- Setup History Preferences
        this.historyPreference =
                setupPreference(screen, PrefKeys.PREF_HISTORY, true, false);

        // --- Setup Response Preferences
        this.responsePreference =
                setupPreferenceWithListeners(screen, PrefKeys.PREF_RESPONSE, true, this, false, this, false);

        // --- Setup InputForms Preferences
        setupPreferenceWithListeners(screen, PrefKeys.PREF_INPUT_FORMS, true, this, false, null, false);
        
        // --- Setup Scan system keyCode
        String key = PrefKeys.PREF_INPUTFORM_KEYCODE_SEND;
        // The layout must declare this key as a ListPreference, because the result is cast to one
        // below.
        Preference kePreference = setupPreference(screen, key, true, true);
        // The stored key code as a string, falling back to the resource default.
        String value = appSettings.store.getString(key, R.string.bluescanner_preferences_INPUTFORM_KEYCODE_SEND);
        
        ListPreference listPreference = (ListPreference) kePreference;
        
        final ArrayList<String> entries = new ArrayList<String>();
        final ArrayList<String> entryValues = new ArrayList<String>();
        
        // Labels and values are added in pairs, so index i of each list describes the same key
        // code.
        for (final KeyCodes.KeyCode keyCode : KeyCodes.KEY_CODES) {
            entries.add(keyCode.getLabel(this));
            entryValues.add(String.valueOf(keyCode.code));
        }
        
        // Append the stored value if it is a numeric key code missing from the list
        if (!entryValues.contains(value)) {
           // A stored "300" that is not in KEY_CODES becomes an extra entry with the other-key
           // label formatted with "300" and the value "300"; a non-numeric string adds nothing.
           try {
               Integer.parseInt(value);
               entries.add(getString(R.string.keycode_label_OTHER, value));
               entryValues.add(value);
           } catch (NumberFormatException e) {
                // It is not a keyCode value !
           }
        
        }
        
        // The lists are set after the possible extra entry, so the list can show a stored code
        // that is not in the built-in table.
        listPreference.setEntries(entries.toArray(new String[]{}));
        listPreference.setEntryValues(entryValues.toArray(new String[]{}));
        
        // Called directly, not by the framework, only to give the entry its first summary from the
        // stored value.
        onPreferenceChange(kePreference, value);
        // ---

        // --- Setup Manual Input Preferences
        key = PrefKeys.PREF_MANUAL_INPUT;
        // Passes a Boolean, because the manual-input branch of onPreferenceChange casts the value
        // to one.
        onPreferenceChange(setupPreference(screen, key, false, true), appSettings.getManualInput());

        // --- Setup Feedback Preferences
        key = PrefKeys.PREF_FEEDBACK_DEFAULT;
        // Feedback entries get their first summary from the stored string set; the change handler
        // turns that set into a feedback mode.
        onPreferenceChange(setupPreference(screen, key, false, true), appSettings.store.getStringSet(key, null));

        key = PrefKeys.PREF_FEEDBACK_OPTIONAL;
        Preference preference =
                setupPreferenceWithListeners(screen, key, false, this, true, this, false);
        // Only this feedback entry is checked for null before use, so the layout may leave it out.
        if (preference != null) {
            onPreferenceChange(preference, appSettings.store.getStringSet(key, null));
        }

        key = PrefKeys.PREF_FEEDBACK_EXTRA;
        onPreferenceChange(setupPreference(screen, key, false, true), appSettings.store.getStringSet(key, null));

        setupPreferenceWithListeners(screen, PrefKeys.PREF_SWITCH, false, this, true, this, false);
        setupPreferenceWithListeners(screen, PrefKeys.PREF_SCAN_TYPE, false, this, true, this, false);

        // Kept in a field so that updateSummaries can ask the entry to redraw.
        this.deviceConfigPreference =
                (DeviceConfigPreference) setupPreferenceWithListeners(screen, PrefKeys.PREF_DEVICE_CONFIG, true, this,
                        false, this, false);

        // --- Setup Display Name Preferences
        key = PrefKeys.PREF_DISPLAY_NAME;
        final Preference displayNamePreference =
                setupPreferenceWithListeners(screen, key, false, this, true, this, false);
        if (null != displayNamePreference) {
            // Build.MODEL is the default shown when nothing is stored, the same fallback the
            // change handler writes for an empty name.
            displayNamePreference.setDefaultValue(Build.MODEL);
            onPreferenceChange(displayNamePreference, appSettings.getDisplayName());
        }
        // ---

        // --- Setup NetworkHost Preferences
        this.hostPreference =
                setupPreferenceWithListeners(screen, PrefKeys.PREF_HOST, true, this, false, null, false);

        setupPreferenceWithListeners(screen, PrefKeys.PREF_CONNECTIONS, true, this, false, null, false);
        setupPreferenceWithListeners(screen, PrefKeys.PREF_SIGN_IN, true, this, false, null, false);

        // --- Setup LockConfig Preferences
        setupPreference(screen, PrefKeys.PREF_LOCK_CONFIG, true, false);

        // May be null when the layout has no such key; onPasswordPromptResult checks for that.
        this.passwordPreference = screen.findPreference(ActionKeys.PREF_PASSWORD_PROTECTED);
    }

    @Override
    public final void onBackPressed() {
        // When settings are the only activity in the task, back opens the scan view in a fresh
        // task instead; NEW_TASK with CLEAR_TASK removes this activity too, so back does not leave
        // the app from here.
        if (isTaskRoot()) {
            final Intent intent = new Intent(this, ScanViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        final TApplication application = (TApplication) getApplication();

        // Host settings are reloaded on every creation, before the base class is set up.
        AppSettings.getInstance().getHostConfig().reload();

        // The application's first-create hook runs only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            application.onFirstCreate();
        }

        // --
        this.historyManager = new HistoryManagerBase(this, this, HistoryConfig.PASSIVE_MODE);
        this.historyManager.handleCreate(null);
        // --

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the connection manager's handler after the base teardown, each time this screen
        // is destroyed.
        ConnectionManager.getInstance().handler.release();
        // --
        this.historyManager.onDestroy(null);
        // --
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.historyManager.onPause(null);
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Returns true for every key, so the framework keeps the new value; keys handled here
        // never reach the base handler.
        String key = preference.getKey();

        if (PrefKeys.PREF_SWITCH.equals(key)) {
            // A null value counts as false; otherwise Boolean.valueOf parses the text, so only
            // "true" in any letter case gives true, and the result is written to the store
            // explicitly.
            final Boolean value = newValue != null ? Boolean.valueOf(newValue.toString()) : Boolean.FALSE;
            this.appSettings.store.putBoolean(value, PrefKeys.PREF_SWITCH);

        } else if (PrefKeys.PREF_SCAN_TYPE.equals(key)) {
            final ListPreference listPreference = (ListPreference) preference;
            final String current = listPreference.getValue();

            // During the change callback the list still holds its old value, so choosing the
            // current scan type again rewrites nothing.
            if (!current.equals(newValue)) {
                final String value = (String) newValue;

                final ScannerFactory factory = new ScannerFactory(getApplicationContext());

                // An unknown name leaves the scan type unset
                ScanType scanType = null;
                try {
                    scanType = ScanType.valueOf(value);
                } catch (Exception e) {
                }

                ScannerConfig config;
                // If loading or updating the saved configuration throws, a fresh ScannerConfig for
                // the chosen type replaces it; otherwise only the scan type and its defaults
                // change and the other loaded fields are kept.
                try {
                    config = factory.loadConfig();
                    config.scanType = scanType;
                    config.typeDefaults = ScanTypeDefaults.forType(scanType);
                } catch (Exception e) {
                    config = new ScannerConfig(scanType);
                }

                // Store the configuration as the single scanner configuration
                final ConfigStore store = factory.store;
                // The count is forced to 1 and the config is written to slot 0, so any further
                // slots the store held are no longer counted.
                store.put(String.valueOf(1), Constants.KEY_CONFIG_COUNT);
                store.put(ScannerFactory.serialize(config), Constants.configKey(0));
            }

        } else if (PrefKeys.PREF_DISPLAY_NAME.equals(key)) {
            Object value = null;
            if (newValue != null) {
                value = newValue.toString();
            }

            // An empty display name falls back to the device model
            if (TextUtils.isEmpty((String) value)) {
                // The model is saved as the name and then read back through getDisplayName, so the
                // summary shows the stored value.
                this.appSettings.store.putValue(Build.MODEL, PrefKeys.PREF_DISPLAY_NAME);
                value = appSettings.getDisplayName();
            }

            // The summary combines the app name with the display name.
            preference.setSummary(getString(R.string.bluescanner_preferences_display_name_summary,
                    AppInfo.getName(this), value));
            
        } else if (PrefKeys.PREF_INPUTFORM_KEYCODE_SEND.equals(key)) {
            // The stored code string is turned into its label for the summary, with 0 as the first
            // argument where updateSummaries passes a resource id.
            preference.setSummary(getString(R.string.bluescanner_preferences_inputform_keycode_send_summary,
                  KeyCodes.labelFor(0, this, (String) newValue)));

        } else if (PrefKeys.PREF_MANUAL_INPUT.equals(key)) {
            // newValue must be a Boolean here; during setup the caller passes getManualInput() for
            // it.
            preference.setSummary( //
                    ((Boolean) newValue).booleanValue() ? //
                            R.string.bluescanner_preferences_manual_input_summary_on : //
                            R.string.bluescanner_preferences_manual_input_summary_off);

        } else if (PrefKeys.PREF_FEEDBACK_DEFAULT.equals(key)) {
            logger.debug("%s --> newValue = '%s', type = '%s'", key, newValue, newValue.getClass().getSimpleName());

            // All three feedback keys share this logic: the string set is mapped to a FeedbackMode
            // and then to a summary string.
            preference.setSummary(getFeedbackSummaryResId(AppSettings.toFeedbackMode((Set<String>) newValue)));

        } else if (PrefKeys.PREF_FEEDBACK_OPTIONAL.equals(key)) {
            logger.debug("%s --> newValue = '%s', type = '%s'", key, newValue, newValue.getClass().getSimpleName());

            preference.setSummary(getFeedbackSummaryResId(AppSettings.toFeedbackMode((Set<String>) newValue)));

        } else if (PrefKeys.PREF_FEEDBACK_EXTRA.equals(key)) {
            logger.debug("%s --> newValue = '%s', type = '%s'", key, newValue, newValue.getClass().getSimpleName());

            preference.setSummary(getFeedbackSummaryResId(AppSettings.toFeedbackMode((Set<String>) newValue)));

        } else {
            // Any other key is left to the base class.
            super.onPreferenceChange(preference, newValue);
        }

        return true;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final String key = preference.getKey();
        // Each branch opens a sub-screen or another activity, and the method returns true for
        // every key.
        if (PrefKeys.PREF_SCANNER.equals(key)) {
            startActivity(new Intent(this, PreferencesActivity_Scanner.class));

        } else if (PrefKeys.PREF_HISTORY.equals(key)) {
            startActivity(new Intent(this, PreferencesActivity_History.class));

        } else if (PrefKeys.PREF_RESPONSE.equals(key)) {
            startActivity(new Intent(this, PreferencesActivity_Response.class));

        } else if (PrefKeys.PREF_INPUT_FORMS.equals(key)) {
            InputFormsActivity.V0(this, null);

        } else if (PrefKeys.PREF_HOST.equals(key)) {
            startActivity(new Intent(this, HostActivity.class));

        } else if (PrefKeys.PREF_CONNECTIONS.equals(key)) {
            ConnectionsActivity.N0(this);

        } else if (PrefKeys.PREF_SIGN_IN.equals(key)) {
            SignInActivity.O0(this);

        } else if (PrefKeys.PREF_LOCK_CONFIG.equals(key)) {
            final Intent intent = new Intent(this, PreferencesActivity_LockConfig.class);
            // A prompt is needed only when the license is locked and a password exists;
            // PasswordPrompt then starts the lock screen once the prompt succeeds.
            final boolean password =
                    !LicenseManager.getInstance().isUnlocked() && LicenseManager.getInstance().hasPassword();
            if (password) {
                PasswordPrompt.startActivityAfterPrompt(this, intent);

            } else {
                startActivity(intent);
            }

        } else if (ActionKeys.PREF_PASSWORD_PROTECTED.equals(key)) {
            final boolean password =
                    !LicenseManager.getInstance().isUnlocked() && LicenseManager.getInstance().hasPassword();
            if (password) {
                // No target intent is given here; on success the click is replayed through
                // onPasswordPromptResult.
                PasswordPrompt.showPrompt(this, null);

            } else {
                super.onPreferenceClick(preference);
            }

        } else if (ActionKeys.PREF_ABOUT.equals(key)) {
            startActivity(new Intent(this, PreferencesActivity_About.class));

        } else {
            
            if (PrefKeys.PREF_INPUTFORM_KEYCODE_SEND.equals(key)) {
                // Only this key sets the flag; every key that reaches this else still goes on to
                // the base handler below.
                this.appSettings.forceOnKeyInput = true;
            }
            
            super.onPreferenceClick(preference);
        }

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        historyManager.onResume(null);

        // The session may be null; the activity is registered with the monitor on each resume only
        // when a session exists.
        AppSession session = ((TApplication) getApplication()).session;
        if (session != null) {
            session.activityMonitor.register(this);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        historyManager.onStart(null);
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.historyManager.onStop(null);
    }

    /**
     * Rebuilds the summaries of the entries kept in fields, and skips each part whose entry is
     * null.
     */
    @Override
    public final void updateSummaries() {
        if (this.deviceConfigPreference != null) {
            this.deviceConfigPreference.notifyChanged();
        }

        if (this.scannerPreference != null) {
            final ScanConfig scanConfig = this.appSettings.scanConfig;

            // The arguments, in order: the first software button's description, the scan key
            // label, the scanner name and the scanner options.
            final String summary = getResources().getString(
                    R.string.bluescanner_preferences_scanner_detail_summary, //
                    scanConfig.getSoftKey(SoftKeyType.SoftwareButton1)
                            .describe(scanConfig.appSettings.store.context), //
                    KeyCodes.labelFor(R.string.keycode_label_NONE_scanKey, this, appSettings.getScanKeyCode()), //
                    this.appSettings.getScannerName(), this.appSettings.getScannerOptions());

            this.scannerPreference.setSummary(summary);
        }

        if (this.historyPreference != null) {
            final AppSettings settings = AppSettings.getInstance();
            final String summary;

            // The office edition shows only the history size; every other edition adds the
            // retention value.
            switch (settings.getEdition()) {
            case OFFICE:
                summary = getResources()
                        .getString(R.string.bluescanner_preferences_history_detail_summary_office, //
                                Integer.valueOf(appSettings.getHistorySize()));
                break;

            default:
                summary = getResources()
                        .getString(R.string.bluescanner_preferences_history_detail_summary, //
                                Integer.valueOf(appSettings.getHistorySize()),
                                Integer.valueOf(appSettings.getHistoryRetention()));
                break;
            }

            historyPreference.setSummary(summary);
        }

        if (this.responsePreference != null) {
            final String enabled =
                    getString(R.string.bluescanner_preferences_response_detail_summary_yes);
            final String disabled =
                    getString(R.string.bluescanner_preferences_response_detail_summary_no);

            final Resources resources = getResources();

            // Three format arguments: yes or no for custom display, the response time limit in
            // seconds and the response charset, each falling back to its resource default.
            Object[] parameters = new Object[3];

            parameters[0] = !appSettings.store.getBoolean(PrefKeys.PREF_RESPONSE_CUSTOM_DISPLAY,
                    R.bool.bluescanner_preferences_RESPONSE_CUSTOM_DISPLAY).booleanValue() ? disabled : enabled;
            parameters[1] = appSettings.store.getInteger(PrefKeys.PREF_HISTORY_RESPONSE_NOT_AFTER_S,
                    R.integer.bluescanner_preferences_HISTORY_RESPONSE_NOT_AFTER_S).intValue();
            parameters[2] = appSettings.store.getString(PrefKeys.PREF_HISTORY_RESPONSE_CHARSET,
                    R.string.bluescanner_preferences_HISTORY_RESPONSE_CHARSET);

            responsePreference.setSummary(
                    resources.getString(R.string.bluescanner_preferences_response_detail_summary, parameters));
        }

        if (this.hostPreference != null) {
            final HostConfig nh = this.appSettings.getHostConfig();
            String summary;

            switch (this.appSettings.getEdition()) {
            case OFFICE:
                // In the office edition, a host and port that match a known preset show that
                // preset's title; a CUSTOM result shows host and port, as the other editions do.
                HostPreset networkType = HostPreset.fromHostPort(nh.getHost(), nh.getPort());
                if (networkType == HostPreset.CUSTOM) {
                    summary = getResources().getString(R.string.bluescanner_preferences_host_port_summary, //
                            nh.getHost(), Integer.valueOf(nh.getPort()));
                } else {
                    summary = networkType.getTitle(this);
                }

                break;

            default:
                summary = getResources().getString(R.string.bluescanner_preferences_host_port_summary, //
                        nh.getHost(), Integer.valueOf(nh.getPort()));

                break;
            }

            hostPreference.setSummary(summary);
        }
    }

    /**
     * Maps each mode to its summary string; any mode other than BOTH, SOUND or VIBRATE gets the
     * none text.
     */
    public static int getFeedbackSummaryResId(final AppSettings.FeedbackMode feedbackMode) {
        int resid;

        switch (feedbackMode) {
        case BOTH:
            resid = R.string.bluescanner_preferences_feedback_summary_both;
            break;

        case SOUND:
            resid = R.string.bluescanner_preferences_feedback_summary_sound;
            break;

        case VIBRATE:
            resid = R.string.bluescanner_preferences_feedback_summary_vibrate;
            break;

        default:
            resid = R.string.bluescanner_preferences_feedback_summary_none;
            break;
        }

        return resid;
    }

}
