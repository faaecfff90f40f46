/*
 * History settings screen. onPreferencesReady binds the entries and replays current values through
 * onPreferenceChange, which validates each edit and keeps the summaries current. Clicks open the
 * history viewer and the CSV export screen, or start a clear dialog; the dialog is behind a
 * password prompt when history editing is locked but settings are not. While resumed, the activity
 * is a DbManager listener and shows a toast when a delete job succeeds. Changing the response
 * timeout also adjusts the device session's data timeout, and destroying the screen refreshes the
 * history state.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.LockConfig;
import app.config.ScannerPreferences;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.db.job.DbJobCommand;
import app.db.job.DbJobListener;
import app.db.job.DbJobState;
import app.db.job.DbJobStatus;
import app.db.job.DbManager;
import app.db.job.HistorySummary;
import app.dialog.ClearFeedbackDialog;
import app.dialog.ClearHistoryDialog;
import app.dialog.PasswordConfigDialog;
import app.dialog.PasswordResult;
import app.dialog.PasswordResultListener;
import session.HostConfig;
import app.scan2.ScanRecord;
import app.util.EnumResolver;

import device.DeviceSettings;

import ui.dialog.ConfirmHost;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.historyview.HistoryViewActivity;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_History extends CommonPreferences implements DbJobListener, ConfirmHost,
        PasswordResultListener {

    public final AppConfiguration appSettings = AppConfiguration.getInstance();

    public PreferencesActivity_History() {
        super(R.xml.preferences_history);
    }

    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        bindPreference(prefscreen, ScannerPreferences.HISTORY_ACTIVITY, true, this, false, this, true);

        // data settings
        onPreferenceChange(
                bindPreference(prefscreen, ScannerPreferences.HISTORY_SIZE, false, this, true, this, true),
                appSettings.getHistorySize());

        bindPreference(prefscreen, ScannerPreferences.HISTORY_CLEAR_ALL, true, this, false, this, true);
        bindPreference(prefscreen, ScannerPreferences.HISTORY_CLEAR_FEEDBACK, true, this, false, this, true);

        // The response timeout, max-unsent and max-send-errors entries are replayed only when
        // found, so a layout without them just skips their summaries.
        Preference responseTimeout = bindPreference(
                prefscreen,
                ScannerPreferences.HISTORY_RESPONSE_TIMEOUT,
                false,
                this,
                true, this, false);

        if (responseTimeout != null) {
            onPreferenceChange(responseTimeout, appSettings.getHistoryResponseTimeout());
        }

        // Looked up directly rather than bound, so no listener is attached here; its replay falls
        // through to the base class branch of onPreferenceChange.
        Preference responseRequired = prefscreen.findPreference(ScannerPreferences.HISTORY_RESPONSE_REQUIRED);

        if (responseRequired != null) {
            onPreferenceChange(responseRequired, appSettings.isHistoryResponseRequired());
        }

        bindPreference(prefscreen, ScannerPreferences.HISTORY_EXPORT_CSV_DETAIL, true, this, false, this, true);
        
        Preference maxUnsent = bindPreference(
                prefscreen,
                ScannerPreferences.HISTORY_MAX_UNSENT,
                false,
                this,
                true, this, false);
        if (maxUnsent != null) {
            onPreferenceChange(maxUnsent, appSettings.prefs.getInteger(
                    R.integer.bluescanner_preferences_HISTORY_MAX_UNSENT,
                    ScannerPreferences.HISTORY_MAX_UNSENT));
        }

        Preference maxSendErrors = bindPreference(
                prefscreen,
                ScannerPreferences.SEND_ERRORS_MAX,
                false,
                this,
                true, this, false);
        if (maxSendErrors != null) {
            onPreferenceChange(maxSendErrors, appSettings.prefs.getInteger(
                    R.integer.bluescanner_preferences_SEND_ERRORS_MAX,
                    ScannerPreferences.SEND_ERRORS_MAX));
        }
        Preference offlineRetryInterval = bindPreference(
                prefscreen,
                ScannerPreferences.OFFLINE_RETRY_INTERVAL,
                false,
                this,
                true, this, true);
        // Unlike the entries above, the retry interval is replayed without a null check.
        onPreferenceChange(
                offlineRetryInterval,
                appSettings.prefs.getInteger(
                        R.integer.bluescanner_preferences_OFFLINE_RETRY_INTERVAL,
                        ScannerPreferences.OFFLINE_RETRY_INTERVAL));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if (ScannerPreferences.HISTORY_SIZE.equals(key)) {
            // A zero history size is rejected, leaving the stored value in place.
            if (!validateNonZero(newValue)) {
                return false;
            }
            preference.setSummary(getString(R.string.bluescanner_preferences_history_size_summary, newValue));
        } else if (ScannerPreferences.HISTORY_MAX_UNSENT.equals(key)) {
            if (!validateNotEmpty(newValue)) {
                return false;
            }
            // Zero means no limit. For example, "0" shows the unlimited summary and "50" shows the
            // count summary with "50".
            int maxUnsent = EnumResolver.toInteger(
                    newValue,
                    Integer.valueOf(getResources().getInteger(R.integer.bluescanner_preferences_SEND_ERRORS_MAX)));
            String summary = maxUnsent == 0
                    ? getString(R.string.bluescanner_preferences_history_max_unsent_summary_unlimited)
                    : getString(R.string.bluescanner_preferences_history_max_unsent_summary, newValue);
            preference.setSummary(summary);
        } else if (ScannerPreferences.SEND_ERRORS_MAX.equals(key)) {
            if (!validateNotEmpty(newValue)) {
                return false;
            }
            preference.setSummary(getString(R.string.bluescanner_preferences_history_send_errors_max_summary, newValue));
        } else if (ScannerPreferences.HISTORY_RESPONSE_TIMEOUT.equals(key)) {
            if (!validateNonZero(newValue)) {
                return false;
            }
            preference.setSummary(getString(R.string.bluescanner_preferences_history_response_timeout_summary, newValue));

            // keep the device's data timeout in line with the response timeout
            int requiredTimout = EnumResolver.toInteger(
                    newValue,
                    getResources().getInteger(R.integer.stdio_preferences_DEFAULT_DATA_TIMEOUT));

            // Builds a session whose device settings are checked, and possibly rewritten, against
            // the new response timeout.
            HostConfig config = appSettings.createSession();
            DeviceSettings dsConfig = config.settings;

            // Device settings are touched only when the device reports that data must be
            // assembled.
            if (dsConfig.isAssemblyRequired()) {
                // With size- or delimiter-based assembly, assembly mode is forced on and the data
                // timeout is set equal to the response timeout. For example, a response timeout of
                // 3000 makes the data timeout 3000.
                if (dsConfig.dataSizeEnabled || dsConfig.dataDelimiterEnabled) {
                    config.setAssemblyMode(true);
                    if (requiredTimout != dsConfig.dataTimeout) {
                        dsConfig.dataTimeout = requiredTimout;
                        config.applySettings(dsConfig);
                    }
                } else if (dsConfig.dataTimeoutEnabled && dsConfig.dataTimeout >= requiredTimout) {
                    // With timeout-based assembly, the data timeout is pulled to 100 below the
                    // response timeout, with a floor of 100. For example, response 3000 with data
                    // 5000 becomes 2900, and response 150 becomes 100. A data timeout already
                    // below the response timeout is left alone.
                    int newTimeout = Math.max(requiredTimout - 100, 100);
                    // Settings are applied again only when the value actually changes.
                    if (newTimeout != dsConfig.dataTimeout) {
                        dsConfig.dataTimeout = newTimeout;
                        config.applySettings(dsConfig);
                    }
                }
            }
        } else if (ScannerPreferences.OFFLINE_RETRY_INTERVAL.equals(key)) {
            if (!validateNonZero(newValue)) {
                return false;
            }
            preference.setSummary(getString(R.string.bluescanner_preferences_offline_retry_interval_summary, newValue));
        } else {
            // Other keys, including the replayed response-required flag, go to the base class, and
            // the change is still accepted.
            super.onPreferenceChange(preference, newValue);
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();

        if (ScannerPreferences.HISTORY_ACTIVITY.equals(key)) {
            HistoryViewActivity.launch(this);
        } else if (ScannerPreferences.HISTORY_CLEAR_ALL.equals(key)) {
            LockConfig lock = appSettings.lockConfig;
            // The password prompt appears only when history editing is locked and settings are
            // not; in every other lock state the clear dialog opens directly.
            if (!lock.isSettingsLocked() && lock.isHistoryEditLocked()) {
                // Passing null args sends onResult to the clear-history branch after a successful
                // password.
                PasswordConfigDialog.showPrompt(this, null);
            } else {
                new ClearHistoryDialog(0).showIfAlive(this);
            }
        } else if (ScannerPreferences.HISTORY_CLEAR_FEEDBACK.equals(key)) {
            LockConfig lock = appSettings.lockConfig;
            if (!lock.isSettingsLocked() && lock.isHistoryEditLocked()) {
                Bundle args = new Bundle();
                // This tag is what onResult checks to open the clear-feedback dialog instead of
                // clear-history.
                args.putString("tag", "dlg_clear_feedback");
                PasswordConfigDialog.showPrompt(this, args);
            } else {
                new ClearFeedbackDialog(0).showIfAlive(this);
            }
		} else if (ScannerPreferences.HISTORY_EXPORT_CSV_DETAIL.equals(key)) {
            startActivity(new Intent(this, PreferencesActivity_History_ExportCSV.class));
        } else {
		    return super.onPreferenceClick(preference);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        DbManager dbManager = DbManager.getInstance();
        // The listener list is changed under the manager's monitor, and removal happens only if
        // this activity is registered.
        synchronized (dbManager) {
            if (dbManager.listeners.contains(this)) {
                dbManager.listeners.remove(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and removing in onPause means delete-job results arrive only while the
        // screen is in the foreground.
        DbManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        HistoryEnvironment env = HistoryEnvironment.getInstance();
        // The history settings edited here reach the environment when this screen is destroyed.
        env.historyState.refresh();
    }

    @Override
    public void onCountersChanged(HistorySummary summary) {
    }

    @Override
    public void onDataInserted(ScanRecord record) {
    }

    @Override
    public void onStatusChanged(int contextId, DbJobStatus status) {
        // Only successful delete-data and delete-feedback jobs produce a toast; failed states and
        // other commands pass silently.
        if (status.command == DbJobCommand.DELETE_DATA) {
            if (status.state == DbJobState.SUCCESS) {
                Toast.makeText(
                        this,
                        R.string.bluescanner_preferences_history_clear_all_notify_success,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (status.command == DbJobCommand.DELETE_FEEDBACK) {
            if (status.state == DbJobState.SUCCESS) {
                Toast.makeText(
                        PreferencesActivity_History.this,
                        R.string.bluescanner_preferences_history_clear_feedback_notify_success,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(HistoryError error) {
    }

    @Override
    public void onResult(PasswordResult requestCode, Bundle extras) {
        // Any result other than a successful password is ignored, so nothing is cleared.
        switch (requestCode) {
            case PASSWORD_PROMPT_SUCCESS:
                if (extras != null && "dlg_clear_feedback".equals(extras.getString("tag"))) {
                    new ClearFeedbackDialog(0).showIfAlive(this);
                } else {
                    new ClearHistoryDialog(0).showIfAlive(this);
                }
                break;

            default:
                break;
        }
    }
}
