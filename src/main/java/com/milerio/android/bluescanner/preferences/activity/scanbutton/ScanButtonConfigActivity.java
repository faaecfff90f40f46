/*
 * Lets the user pick which enabled scan key the first software button triggers and which hardware
 * key code acts as the global scan hotkey, and saves each choice to preferences as soon as a
 * spinner reports it. onCreate builds both spinners from the settings and wraps each in a
 * SpinnerHolder; the static selection handlers receive the chosen position, look up its value and
 * write it back. onResume checks whether HotkeyMonitoringService is an enabled accessibility
 * service and then updates the accessibility button. Moving the hotkey from none to a key can
 * bring up an AccessibilityDialogFragment that is found by a fixed tag.
 */
package com.milerio.android.bluescanner.preferences.activity.scanbutton;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bh.EnumUtils;

import com.milerio.android.bluescanner.HotkeyMonitoringService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesNavigation;

import java.util.ArrayList;

import kd.AppEnvironment;
import kd.ScanButtonSettings;
import kd.SettingsManager;
import kd.PreferenceKeys;

import me.BasePreferenceStore;
import app.prefs.PreferenceStore;

import nd.ScanKey;
import nd.ScanButtonType;

import qd.KeyCodes;

import te.ResourceNames;

import md.SoftwareButtonSelectListener;
import md.HotkeySelectListener;

import qc.KeyValueSpinnerAdapter;
import qc.KeyValueItem;

/**
 * Acts as the click handler for both buttons and as the listener for the accessibility dialog. It
 * keeps the hotkey position and the settings-button flag across recreation through
 * onSaveInstanceState.
 */
public class ScanButtonConfigActivity extends AppCompatActivity implements android.view.View.OnClickListener, com.milerio.android.bluescanner.preferences.activity.scanbutton.AccessibilityDialogFragment.Listener
{
    public final static String EXTRA_SHOW_SETTINGS_BUTTON = te.ResourceNames.qualify(ScanButtonConfigActivity.class, "EXTRA_SHOW_SETTINGS_BUTTON");
    public final kd.SettingsManager settingsManager = kd.SettingsManager.getInstance();

    /**
     * accessibilityEnabled is recomputed on every onResume, so it reflects changes the user made
     * in system settings while away from this screen.
     */
    public boolean showSettingsButton, accessibilityEnabled;
    public Button accessibilityButton, settingsButton;
    /**
     * Adapter index of the selected hotkey item; 0 is the first key-code entry, whose label is
     * replaced with the no-hotkey text.
     */
    public int hotkeyPosition;
    public SpinnerHolder softwareSpinner, hotkeySpinner;

    /**
     * Called with the spinner position; NONE is the fallback when the value at that position
     * cannot be parsed as a ScanKey.
     */
    public static void onSoftwareButtonSelected(final ScanButtonConfigActivity activity, final int position)
    {
        final ScanButtonSettings scanButtonSettings = activity.settingsManager.scanButtonSettings;
        final ScanKey scanKey = EnumUtils.parse(ScanKey.class, activity.softwareSpinner.getValue(position), ScanKey.NONE);

        // A key outside SoftwareButton1's set aborts the change before anything is stored, so
        // settings and preferences stay unchanged.
        if (!ScanButtonType.SoftwareButton1.getScanKeys().contains(scanKey))
            throw new IllegalArgumentException(String.format("Invalid parameter: %s", scanKey));

        scanButtonSettings.softwareButtonScanKey = scanKey;
        final BasePreferenceStore store = scanButtonSettings.preferences.store;
        // The in-memory setting is updated first and then persisted under softwareButton1Key as
        // the enum name, which is the same form onCreate passes to select.
        store.put(scanKey.name(), PreferenceKeys.softwareButton1Key);

        activity.updateButtonLabel(scanKey);
    }

    public static void onHotkeySelected(final ScanButtonConfigActivity activity, final int position)
    {
        // getValue returns null for an out-of-range position such as -1; that case is stored as
        // "0", the same value onCreate falls back to when the stored hotkey does not parse.
        String value = activity.hotkeySpinner.getValue(position);
        if (value == null) value = String.valueOf(0);

        final SettingsManager settings = activity.settingsManager;
        final PreferenceStore store = settings.preferences;
        store.put(value == null ? store.context.getString(R.string.bluescanner_preferences_GLOBAL_SCAN_KEY) : value, PreferenceKeys.globalScanKey);
        // Sets a flag on the shared SettingsManager recording that the global hotkey preference
        // was rewritten.
        settings.hotkeyChanged = true;

        final int previous = activity.hotkeyPosition;
        // Example: moving from 0 to 3 requests the dialog, but moving from 3 to 5 or from 3 back
        // to 0 only updates the button visibility.
        if (position != previous)
        {
            // Ask for the accessibility service only when a hotkey is chosen for the first time
            final boolean requestAccessibility = previous == 0 && position > 0;
            activity.hotkeyPosition = position;
            activity.updateAccessibilityButton(requestAccessibility);
        }
    }

    public static void start(final Activity activity, final boolean showSettingsButton)
    {
        final Intent intent = new Intent(activity, ScanButtonConfigActivity.class);
        intent.putExtra(EXTRA_SHOW_SETTINGS_BUTTON, showSettingsButton);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity in the task
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Outside the preferences screen, embedded mode opens this page through the preferences navigation
        if (!(activity instanceof PreferencesActivity && AppEnvironment.getInstance().useEmbeddedPreferences() || !AppEnvironment.getInstance().useEmbeddedPreferences())) PreferencesNavigation.open(activity, intent);
        else activity.startActivity(intent);
    }

    public void updateAccessibilityButton(final boolean requestAccessibility)
    {
        // The button is shown whenever a hotkey is chosen or the service is already enabled, so
        // the user can still reach accessibility settings after clearing the hotkey.
        final boolean accessibleScan = hotkeyPosition != 0 || accessibilityEnabled;
        accessibilityButton.setVisibility(accessibleScan ? View.VISIBLE : View.GONE);

        if (requestAccessibility && !accessibilityEnabled)
        {
            final FragmentManager fm = getFragmentManager();
            // Reuses a dialog that is already attached under the tag instead of creating a second
            // one.
            AccessibilityDialogFragment dlg = (AccessibilityDialogFragment) fm.findFragmentByTag("dlg_accessibility");

            if (dlg == null)
            {
                dlg = new AccessibilityDialogFragment();
                // Only a newly created dialog gets its listener here; onCreate reconnects a dialog
                // restored after recreation.
                dlg.listener = this;
            }

            // No dialog is shown while the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) dlg.show(fm, "dlg_accessibility");
        }
    }

    public void updateButtonLabel(final ScanKey scanKey)
    {
        final String label = scanKey.getHint(this);

        // Some hints contain a %s placeholder, which is filled with the selected key's configured
        // label; other hints are shown as they are.
        if (label.contains("%s"))
        {
            final String fullLabel = String.format(label, settingsManager.scanButtonSettings.getConfig(scanKey).getLabel(this));
            // Only the software spinner holder has a hint view, and it is null-checked in case the
            // layout lacks it.
            if (softwareSpinner.hint != null) softwareSpinner.hint.setText(fullLabel);
        }
        else if (softwareSpinner.hint != null) softwareSpinner.hint.setText(label);
    }

    @Override
    public void onClick(final View view)
    {
        // The settings button opens the preferences screen, and the accessibility button opens the
        // system accessibility settings page.
        if (view == settingsButton) PreferencesActivity.start(this, true);
        else if (view == accessibilityButton) startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the flag from the intent extra, while recreation restores both
        // values under the keys written in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            showSettingsButton = getIntent().getBooleanExtra(EXTRA_SHOW_SETTINGS_BUTTON, false);
            hotkeyPosition = 0;
        }
        else
        {
            showSettingsButton = savedInstanceState.getBoolean("STATE_SHOW_SETTINGS_BUTTON");
            hotkeyPosition = savedInstanceState.getInt("STATE_HOTKEY_POSITION");
        }

        setContentView(R.layout.activity_scanbutton_config);

        softwareSpinner = new SpinnerHolder((Spinner) findViewById(R.id.activity_scanbutton_softwarebutton1_spinScanner), (TextView) findViewById(R.id.activity_scanbutton_softwarebutton1_tvHint));
        hotkeySpinner = new SpinnerHolder((Spinner) findViewById(R.id.activity_scanbutton_hotkey_spinHotkey), null);

        accessibilityButton = (Button) findViewById(R.id.activity_scanbutton_btAccessibilityService);
        accessibilityButton.setOnClickListener(this);

        settingsButton = (Button) findViewById(R.id.activity_scanbutton_btSettings);
        settingsButton.setOnClickListener(this);
        settingsButton.setVisibility(showSettingsButton ? View.VISIBLE : View.GONE);

        final SettingsManager settings = settingsManager;

        // Set up software button 1 spinner
        {
            final ScanButtonType buttonType = ScanButtonType.SoftwareButton1;
            // The currently configured key is selected after the adapter is filled; if it is not
            // among the listed keys, select leaves the spinner's default selection.
            final ScanKey current = settings.scanButtonSettings.getScanKey(buttonType);

            // Filters enabled scan buttons
            final ArrayList<String> filterLabels = new ArrayList<>();
            final ArrayList<String> filterValues = new ArrayList<>();

            final ScanButtonSettings scanButtonSettings = settings.scanButtonSettings;
            final Context context = scanButtonSettings.preferences.store.context;

            filterLabels.clear();
            filterValues.clear();

            // Iterating ScanKey.values() keeps the entries in enum declaration order, limited to
            // keys that belong to SoftwareButton1 and whose config is enabled.
            for (final ScanKey scanKey : ScanKey.values())
            {
                if (buttonType.getScanKeys().contains(scanKey))
                {
                    if (scanButtonSettings.getConfig(scanKey).isEnabled())
                    {
                        filterValues.add(scanKey.name());
                        filterLabels.add(scanKey.getLabel(context));
                    }
                }
            }

            final String[] labels = filterLabels.toArray(new String[0]);
            final String[] values = filterValues.toArray(new String[0]);

            final ArrayList<KeyValueItem> items = new ArrayList<>();
            // labels and values are filled in the same loop iteration, so index i pairs a key name
            // with its label.
            for (int i = 0,size=labels.length; i<size; i++ ) items.add(new KeyValueItem(values[i], labels[i]));
            final KeyValueSpinnerAdapter<String> adapter = new KeyValueSpinnerAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);

            softwareSpinner.adapter = adapter;
            softwareSpinner.spinner.setAdapter(adapter);
            softwareSpinner.spinner.setOnItemSelectedListener(new SoftwareButtonSelectListener(this));
            softwareSpinner.select(current.name());
        }

        // Set up hotkey spinner
        {
            final PreferenceStore p = settings.preferences;
            final String key = PreferenceKeys.globalScanKey;
            final String stored = p.getString(R.string.bluescanner_preferences_GLOBAL_SCAN_KEY, key);

            // Defaults to 0, so a stored value that is missing or not a number is shown and
            // compared as "0".
            int current = 0;
            try
            {
                current = Integer.parseInt(stored);
            }
            catch (final NumberFormatException e)
            {
                // a missing or invalid value selects no hotkey
            }

            final String currentStr = String.valueOf(current);

            // the first 76 predefined key codes are offered
            final String[] labels = new String[76];
            for (int i = 0; i < 76; i++) labels[i] = qd.KeyCodes.entries[i].getLabel(this);

            final String[] values = new String[76];
            for (int i = 0; i < 76; i++) values[i] = String.valueOf(qd.KeyCodes.entries[i].code);

            // Index 0 of the key-code list is given the no-hotkey label, which is why position 0
            // means no hotkey everywhere else.
            labels[0] = getString(R.string.keycode_label_NONE_scanKey);

            // Builds the items from the parallel label and value arrays together with the current
            // value and a label resource for other keys.
            final ArrayList<KeyValueItem> items = qc.KeyValueSpinnerAdapter.createItems(this, labels, values, currentStr, R.string.keycode_label_OTHER);
            final KeyValueSpinnerAdapter<String> adapter = new KeyValueSpinnerAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);

            hotkeySpinner.adapter = adapter;
            hotkeySpinner.spinner.setAdapter(adapter);
            hotkeySpinner.spinner.setOnItemSelectedListener(new HotkeySelectListener(this));

            // Replaces any position restored from the saved state with the index of the stored
            // hotkey, so a stale saved position is not kept.
            hotkeyPosition = hotkeySpinner.select(currentStr);
        }

        // Check if there is an open AccessibilityDialogFragment and prepare it to callback to this activity if so
        {
            final FragmentManager fm = getFragmentManager();
            final AccessibilityDialogFragment dlg = (AccessibilityDialogFragment) fm.findFragmentByTag("dlg_accessibility");
            // A dialog the framework restored after a configuration change would otherwise keep a
            // listener pointing at the destroyed instance.
            if (dlg != null) dlg.listener = this;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes the hint on every resume, since key labels may have changed on the preferences
        // screen.
        updateButtonLabel(settingsManager.scanButtonSettings.getScanKey(ScanButtonType.SoftwareButton1));

        final ComponentName serviceName = new ComponentName(this, HotkeyMonitoringService.class);
        accessibilityEnabled = false;

        try
        {
            // The enabled-services setting is a colon-separated list of flattened component names
            // and is read only when accessibility is switched on globally.
            if (android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED) != 0)
            {
                final String service = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (service != null)
                {
                    final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                    splitter.setString(service);
                    for (final String addr : splitter)
                    {
                        final ComponentName address = ComponentName.unflattenFromString(addr);
                        // Entries that do not unflatten give null and are skipped; a match against
                        // this app's service ends the scan.
                        if (address != null && address.equals(serviceName))
                        {
                            accessibilityEnabled = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (final android.provider.Settings.SettingNotFoundException e)
        {
            // A device with no ACCESSIBILITY_ENABLED entry is treated as having the service
            // disabled.
            accessibilityEnabled = false;
        }

        // Passing false refreshes the visibility without prompting, because the prompt is only for
        // a fresh hotkey choice.
        updateAccessibilityButton(false);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("STATE_SHOW_SETTINGS_BUTTON", showSettingsButton);
        outState.putInt("STATE_HOTKEY_POSITION", hotkeyPosition);
    }

    /**
     * Pairs a spinner with its adapter and optional hint view so that positions and stored string
     * values can be converted in both directions.
     */
    public static final class SpinnerHolder
    {
        public final TextView hint;
        public KeyValueSpinnerAdapter<String> adapter;
        public final Spinner spinner;

        public SpinnerHolder(final Spinner spinner, final TextView hint)
        {
            this.spinner = spinner;
            this.hint = hint;
        }

        public String getValue(final int position)
        {
            // Positions outside the adapter, including Spinner's -1 for no selection, give null
            // instead of throwing.
            final KeyValueItem item = position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
            return item == null ? null : (String) item.key;
        }

        public int select(final String value)
        {
            // A linear scan for the first item whose key equals the value; when none matches, the
            // loop ends at the item count.
            int found = 0;
            while (found < adapter.getCount() && !((KeyValueItem)adapter.getItem(found)).key.equals(value)) found++;

            // The selection is set only for a real match, but the returned index equals the item
            // count when nothing matched.
            if (found >= 0 && found < adapter.getCount()) spinner.setSelection(found);
            return found;
        }
    }

}
