/*
 * Shows a preference screen loaded from the XML resource given to the constructor and binds click
 * handling to a fixed set of keys. onPreferenceClick dispatches each click by key to activities,
 * URLs, system settings, the version dialog, the clipboard, or the preference import/export flow.
 * Import and export both work through the shared PreferencesAdmin.instance.importExportFile. The
 * click handler starts the flow with request code 111 or 112, and onActivityResult finishes it by
 * copying the file and then deleting it. onCreate binds the keys before it calls the
 * onPreferencesReady hook, and onResume calls refreshState each time the screen returns.
 */
package com.milerio.android.activity;

import static app.prefs.CommonKeys.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.license2.BillingManager;
import app.cf.DialogClickAction;
import app.cf.PasswordDialogMode;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.prefs.CommonKeys;
import app.prefs.PreferenceException;
import app.prefs.PreferencesAdmin;
import app.prefs.PreferencesFile;
import app.device.TaggedLogger;
import app.util.EnumResolver;
import util.UriNameResolver;
import app.util.HtmlAssetResolver;
import util.PreferenceFileIo;
import app.util.ExtraKeyBuilder;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

import java.io.File;
import java.io.IOException;

/**
 * Activity for common preferences.
 */
public class CommonPreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Logger.
     */
    public static final Logger logger = LoggerProvider.getLogger("TEC-IT CommonsPreferences");

    /**
     * Binds a preference.
     * 
     * @param group the group.
     * @param key preference key.
     * @param click to bind as {@link Preference.OnPreferenceClickListener}.
     * @param preferenceClickListener {@link Preference.OnPreferenceClickListener}.
     * @param change to bind as {@link Preference.OnPreferenceChangeListener}.
     * @param preferenceChangeListener {@link Preference.OnPreferenceChangeListener}.
     * @param enabled {@code true} to throw if the preference is missing.
     * @return preference.
     */
    public static Preference bindPreference(PreferenceScreen group, String key, boolean click,
            Preference.OnPreferenceClickListener preferenceClickListener, boolean change,
            Preference.OnPreferenceChangeListener preferenceChangeListener, boolean enabled) {

        // findPreference returns null when the loaded XML has no preference with this key; in that
        // case no listener is set.
        Preference preference = group.findPreference(key);
        if (preference != null) {
            // The two flags let a caller bind only one listener kind; every call in onCreate binds
            // the click listener alone.
            if (click) {
                preference.setOnPreferenceClickListener(preferenceClickListener);
            }
            if (change) {
                preference.setOnPreferenceChangeListener(preferenceChangeListener);
            }

        } else if (enabled) {
            String message = "Cannot find preference '" + key + "'.";
            logger.fine(message, new Object[0]);
            throw new NullPointerException(message);
        }

        return preference;
    }

    // Member

    /**
     * Resource id for preferences.
     */
    public int preferencesResId;

    // Construction

    /**
     * Creates a {@link CommonPreferences} instance.
     */
    public CommonPreferences() {
        // Uses the common preferences XML; subclasses such as CommonPreferences_About pass their
        // own resource through the other constructor.
        this(R.xml.commons_preferences);
    }

    /**
     * Creates a {@link CommonPreferences} instance.
     * 
     * @param preferencesResId Resource ID of preferences to use.
     */
    public CommonPreferences(int preferencesResId) {
        // Must be set before onCreate runs, because addPreferencesFromResource reads it there.
        this.preferencesResId = preferencesResId;
    }

    // Internal methods

    /**
     * Validates that the value is not empty.
     * 
     * @param newValue the value.
     * @return {@code true} if the value is not empty.
     */
    public final boolean validateNotEmpty(Object newValue) {
        // Null and whitespace-only input both count as empty: "  " trims to "", so the toast is
        // shown and false is returned, which rejects the change.
        final boolean empty = (newValue == null || newValue.toString().trim().isEmpty());
        if (empty) {
            Toast.makeText(this, getString(R.string.commons_preferences_error_value_empty), Toast.LENGTH_SHORT).show();
        }

        return !empty;
    }

    /**
     * Validates that the value is not zero.
     * 
     * @param newValue the value.
     * @return {@code true} if the value is not zero.
     */
    public final boolean validateNonZero(Object newValue) {
        // The fallback passed to toInteger is also 0, so a real zero and the fallback case are
        // rejected alike, with the same toast as an empty value.
        final int value = EnumResolver.toInteger(newValue, Integer.valueOf(0)).intValue();
        if (value == 0) {
            Toast.makeText(this, getString(R.string.commons_preferences_error_value_empty), Toast.LENGTH_SHORT).show();
        }
        return value != 0;
    }

    // Extension methods

    /**
     * Refreshes the View state next to changes.
     */
    public void refreshState() {
        // Do nothing by default
    }

    /**
     * Callback called after the preferences are ready.
     * 
     * @param group Group of all preferences.
     */
    public void onPreferencesReady(PreferenceScreen group) {
        // Do nothing by default
    }

    // Overrides Activity

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 111 comes from the file picker started for import, and 112 from the
        // ACTION_CREATE_DOCUMENT request started for export, both in onPreferenceClick.
        switch (requestCode) {
            // Import preferences
            case 111:
                // A cancelled import does nothing and shows no message.
                if (resultCode == Activity.RESULT_OK) {
                    Uri filePath = data.getData();
                    if (filePath != null) {
                        // The display name is resolved before the import so the success toast can
                        // name the file.
                        String uri = UriNameResolver.resolveName(this, filePath);
                        try {
                            PreferencesAdmin admin = PreferencesAdmin.instance;
                            Context context = admin.context;
                            PreferencesFile file = admin.importExportFile;
                            try {
                                // The picked content is copied into the admin's import/export
                                // file, loaded from there, and the temporary copy is then deleted.
                                // IO and security failures become a PreferenceException, which the
                                // outer catch shows as a toast.
                                PreferenceFileIo.importFromUri(context, filePath, file.file);
                                admin.loadPreferences(file);
                                file.deleteFile();
                            } catch (IOException | SecurityException e) {
                                String name = UriNameResolver.resolveName(context, filePath);
                                throw new PreferenceException("Cannot load the preference file '" + name + "'");
                            }

                            // Finishing and restarting with the same intent rebuilds the screen so
                            // it shows the values that were just imported.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                            
                            // Show message for external backup/restore
                            String msg = getString(R.string.commons_preferences_import_preferences_message, uri);
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        } catch (PreferenceException e) {
                            String msg = getString(R.string.commons_preferences_import_preferences_error, e.getLocalizedMessage());
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String msg = getString(R.string.commons_preferences_import_preferences_invalid_file);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                
            // Export preferences
            case 112:    
                // The preference file for export was already written when the export preference
                // was clicked; this branch only copies it to the chosen destination.
                PreferencesAdmin prefsAdmin = PreferencesAdmin.instance;
                if (resultCode == Activity.RESULT_OK) {
                    prefsAdmin.createBackupFileName();

                    try {
                        File file = prefsAdmin.importExportFile.file;

                        // A file is written only when the document provider returned a destination
                        // Uri; otherwise nothing is exported and no message is shown.
                        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                            PreferenceFileIo.exportToUri(this, file, data.getData());

                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    } catch (IOException ex) {
                        String msg = getString(R.string.commons_preferences_export_preferences_error, ex.getLocalizedMessage());
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                
                // The temporary export file is deleted for every result code, including
                // cancellation and copy failure.
                prefsAdmin.importExportFile.deleteFile();
                break;
                
            default:
                break;
        }
        // super is called for every request code, including the two handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(this.preferencesResId);
        // The screen exists only after addPreferencesFromResource, so this lookup must come after
        // that call.
        PreferenceScreen group = getPreferenceScreen();

        // Bind preference events
        bindPreference(group, KEY_ABOUT, true, this, false, this, false);
        // Each key is bound with enabled false, so a key missing from the loaded XML is skipped
        // rather than throwing; this lets the same onCreate serve the different resources passed
        // to the constructor.
        bindPreference(group, KEY_MANUAL, true, this, false, this, false);
        bindPreference(group, KEY_NEWS, true, this, false, this, false);
        bindPreference(group, KEY_VIDEOS, true, this, false, this, false);
        bindPreference(group, KEY_LICENSE, true, this, false, this, false);
        bindPreference(group, KEY_VERSION_DUP, true, this, false, this, false);
        bindPreference(group, KEY_WELCOME, true, this, false, this, false);

        bindPreference(group, KEY_TERMS_AND_CONDITIONS, true, this, false, this, false);
        bindPreference(group, KEY_PRIVACY_POLICY, true, this, false, this, false);
        bindPreference(group, KEY_PERMISSIONS, true, this, false, this, false);

        Preference systemID = bindPreference(group, KEY_SYSTEMID, true, this, false, this, false);
        // Calling onPreferenceChange directly fills the system id summary; that method ignores
        // newValue for this key, so null is enough.
        if (systemID != null) {
            onPreferenceChange(systemID, null);
        }

        bindPreference(group, KEY_PREFERENCES_IMPORT, true, this, false, this, false);
        bindPreference(group, KEY_PREFERENCES_EXPORT, true, this, false, this, false);
        bindPreference(group, KEY_PASSWORD, true, this, false, this, false);

        // Calls the callback
        onPreferencesReady(group);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        String message;

        // Id 1 builds the version dialog that onPreferenceClick opens with showDialog(1), and id 2
        // builds the credits dialog; any other id returns null, so no dialog is created.
        switch (id) {
        // Version
        case 1:
            final TApplication app = (TApplication) getApplication();
            LayoutInflater inflater = LayoutInflater.from(this);
            View 
                view     = inflater.inflate(R.layout.commons_dlg_version, null);
            AlertDialog.Builder 
                builder  = new AlertDialog.Builder(this)
                               .setTitle(TaggedLogger.getInstance().tag)
                               .setIcon(android.R.drawable.ic_dialog_info)
                               .setCancelable(true)
                               .setView(view)
                               .setNeutralButton(R.string.commons_version_btn_credits, new DialogClickAction(1, this))
                               .setPositiveButton(R.string.commons_button_close, null);
            
            // Version name and version code are joined with a dot; for example, name "2.1" and
            // code 45 give "2.1.45".
            message = getString(R.string.commons_version_text, app.getVersionName() + "." + app.versionCode);
            ((TextView) view.findViewById(R.id.commons_version_text))
                .setText(message);
            message = getString(R.string.commons_version_copyright, getString(R.string.commons_version_years));
            ((TextView) view.findViewById(R.id.commons_version_copyright))
                .setText(message);
            ((TextView) view.findViewById(R.id.commons_version_link))
                .setMovementMethod(LinkMovementMethod.getInstance());
            
            return builder.create();
            
        // Credits
        case 2:
            // Credits dialog contains a WebView to render the HTML
            String creditsURL = "file:///android_asset/" + HtmlAssetResolver.resolveDirectory(this, "html", "credits.html") + "credits.html";
            
            WebView webview = new WebView(this);
            webview.loadUrl(creditsURL);

            return new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.commons_credits_title))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(true)
                    .setView(webview)
                    .setPositiveButton(R.string.commons_button_close, null).create();

        default:
            // Unsupported dialog
            return null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is never read, and the method always returns true, so every change is accepted;
        // only the system id key changes its summary.
        if (preference == null) {
            throw new NullPointerException("Internal Error: preference must not be null");
        }
        String key = preference.getKey();

        // Show the system id label
        if (key.equals(KEY_SYSTEMID)) {
            String id = ((TApplication) getApplication()).getDeviceIdentifier();
            // A null or empty device identifier is replaced by the "unavailable" text.
            if(TextUtils.isEmpty(id) == true) {
                id = getString(R.string.commons_preferences_unavailable);
            }
            preference.setSummary(id);
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key is compared against each constant in turn; the first match handles the click and
        // returns true, and an unmatched key falls through to return false.
        String key = preference.getKey();

        // Handle license
        if (key.equals(KEY_LICENSE)) {
            // Without a BillingManager instance nothing opens, yet true is still returned, so the
            // click is consumed.
            if (BillingManager.instance != null) {
                Intent intent = new Intent(this, IabListActivity.class);
                startActivity(intent);
            }
            return true;
        }

        // Handle about
        if (key.equals(KEY_ABOUT)) {
            startActivity(new Intent(this, CommonPreferences_About.class));
            return true;
        }

        // Handle manual
        if (key.equals(KEY_MANUAL)) {
            ExtraKeyBuilder.openUrl(this, getString(R.string.commons_preferences_manual_link));
            return true;
        }

        // Handle news
        if (key.equals(KEY_NEWS)) {
            ExtraKeyBuilder.openUrl(this, getString(R.string.commons_preferences_news_url));
            return true;
        }

        // Handle terms and conditions
        if (key.equals(KEY_TERMS_AND_CONDITIONS)) {
            ExtraKeyBuilder.openUrl(this, getString(R.string.commons_preferences_terms_and_conditions_link));
            return true;
        }

        // Handle privacy policy
        if (key.equals(KEY_PRIVACY_POLICY)) {
            ExtraKeyBuilder.openUrl(this, getString(R.string.commons_preferences_privacy_policy_link));
            return true;
        }

        // Handle permissions settings screen
        if (key.equals(KEY_PERMISSIONS)) {
            logger.debug("openAppSystemSettings()", new Object[0]);
            // Builds a "package:" Uri for this app so the system opens this app's details page;
            // NEW_TASK is added to the intent.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }

        // Handle version
        if (key.equals(KEY_VERSION_DUP)) {
            // A boolean resource chooses between the HTML AboutActivity and dialog id 1 from
            // onCreateDialog.
            if (getResources().getBoolean(R.bool.commons_aboutbox_as_html)) {
                startActivity(new Intent(this, AboutActivity.class));
            } else {
                showDialog(1);
            }
            return true;
        }

        // Handle videos
        if (key.equals(KEY_VIDEOS)) {
            ExtraKeyBuilder.openUrl(this, getString(R.string.commons_preferences_videos_url));
            return true;
        }

        // Handle welcome
        if (key.equals(KEY_WELCOME)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            // Show welcome regardless
            intent.putExtra("backup-finished", true);
            startActivity(intent);
            return true;
        }

        // Handle import preferences action and show file chooser.    
        if (key.equals(KEY_PREFERENCES_IMPORT)) {
            // The result arrives in onActivityResult under request code 111.
            PreferenceFileIo.pickFile(this, 111);

            return true;
        }

        // Handle export preferences action and create a file for export.
        if (key.equals(KEY_PREFERENCES_EXPORT)) {
            PreferencesAdmin prefsAdmin = PreferencesAdmin.instance;

            // The generated name is offered to the document picker as the suggested title.
            String defaultFileName = prefsAdmin.createBackupFileName();

            try {
                PreferencesFile file = prefsAdmin.importExportFile;              
                try {
                    // The current preferences are written to the import/export file before the
                    // picker opens, so that case 112 in onActivityResult has a file to copy. A
                    // write failure becomes a PreferenceException and is shown as a toast.
                    PreferenceFileIo.createFile(file.file.getAbsolutePath());
                    prefsAdmin.savePreferences(file);

                } catch (IOException ex) {                 
                    throw new PreferenceException("Cannot create the preference file");
                }

                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/xml");
                intent.putExtra(Intent.EXTRA_TITLE, defaultFileName);
                try {
                    // ActivityNotFoundException means no app can handle ACTION_CREATE_DOCUMENT; a
                    // toast reports it instead of letting the exception propagate.
                    startActivityForResult(intent, 112);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.commons_toast_cannot_resolve_activity), Toast.LENGTH_LONG).show();
                }
            } catch (PreferenceException ex) {
                String msg = getString(R.string.commons_preferences_export_preferences_error, ex.getLocalizedMessage());
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

            }
            return true;
        }

        // Handle password change
        if (key.equals(CommonKeys.KEY_PASSWORD)) {
            Intent intent = new Intent(this, SettingsPasswordActivity.class);
            // The password screen opens in CHANGE_PASSWORD mode as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SettingsPasswordActivity.MODE_KEY, PasswordDialogMode.CHANGE_PASSWORD);

            startActivity(intent);

            return true;
        }

        if (key.equals(KEY_SYSTEMID)) {
            // The clip uses the preference title as its label and the displayed summary (the id or
            // the "unavailable" text) as its content; the toast is shown even when no clipboard
            // service is returned.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(preference.getTitle(), preference.getSummary());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
            }

            Toast.makeText(this, R.string.commons_preferences_systemid_clipboard, Toast.LENGTH_LONG).show();
            return true;
        }
        
        return false;
    }

    @Override
    public void onResume() {
        // refreshState also runs after the finish-and-restart done by import and export.
        super.onResume();

        // Refresh state information on the preferences
        refreshState();
    }
}
