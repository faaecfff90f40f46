/*
 * Dialog preference whose value is a serialized Bluetooth device string, parsed and built by
 * BluetoothClientSettings. Every change goes through setPrefValue, whether it comes from the
 * persisted value, the default, restored state or the dialog. That method stores the string,
 * refreshes the summary, persists it and notifies dependents. The dialog lists paired devices in a
 * single-choice ListView. When it closes with a positive result, the item at selectedIndex is
 * serialized and offered to the change listener, and the neutral button opens the system Bluetooth
 * settings.
 */
package com.milerio.stdio.android.preference;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;
import android.provider.Settings;

import com.milerio.android.bluescanner.office.R;

import datasource.BluetoothClientSettings;

import discovery.BluetoothDeviceInfo;

import java.util.HashMap;

import app.logging.Logger;

import app.bluetooth.StdioDevicePreferences;

import app.prefs.ItemClickDispatcher;

import app.bluetooth.BluetoothDeviceAdapter;
import app.bluetooth.BluetoothDeviceSavedState;

import app.util.NullSafeEquality;
import app.util.PermissionUtils;

public class BluetoothDevicePreference extends DialogPreference {

	public BluetoothDeviceAdapter adapter;
	public String prefValue;
	/**
	 * Position in adapter of the chosen device; it is reset to -1 whenever the dialog is built,
	 * and only a non-negative value is acted on when the dialog closes.
	 */
	public int selectedIndex;

	@TargetApi(21)
	public BluetoothDevicePreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BluetoothDevicePreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public BluetoothDevicePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(21)
	public BluetoothDevicePreference(final Context context) {
		super(context);
	}
	
	@Override
	public final Object onGetDefaultValue(final TypedArray a, final int index) {
		// The XML default is read as a plain string, the serialized form that setPrefValue
		// expects.
		return a.getString(index);
	}
	
	@Override
	public final void onRestoreInstanceState(Parcelable state) {
        // Only an exact BluetoothDeviceSavedState is unpacked; any other state, including a
        // subclass, goes straight to the superclass.
        if (state == null || !state.getClass().equals(BluetoothDeviceSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final BluetoothDeviceSavedState myState = (BluetoothDeviceSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setPrefValue(myState.deviceAddress);
    }

	@Override
	public final Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
        // A persistent value already lives in SharedPreferences, so only a non-persistent
        // preference needs to carry prefValue in the saved state.
        if (isPersistent())
        	return superState;
        
        final BluetoothDeviceSavedState myState = new BluetoothDeviceSavedState(superState);
        myState.deviceAddress = prefValue;
        return myState;
	}
	
	@Override
	public final void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
		final String pref;
		// When restoring, the current prefValue is the fallback if the key was never persisted;
		// otherwise the XML default from onGetDefaultValue is used.
		if (restorePersistedValue)
			pref = getPersistedString(prefValue);
		else
			pref = (String) defaultValue;
		setPrefValue(pref);
	}

	public void setPrefValue(final String value) {
		// Sampled before and after the change, so dependents are notified only when the disable
		// state actually flips.
		final boolean oldValueDep = shouldDisableDependents();
        prefValue = value;
        
        String[] data = BluetoothClientSettings.parseDevicePref(value);
        // When the first parsed field is the all-zero address, the summary reads as unconfigured;
        // any other value fills the summary format with the first two parsed fields.
        if (NullSafeEquality.areEqual(data[0], "00:00:00:00:00:00")) {
        	setSummary(getContext().getString(R.string.stdio_preferences_bluetooth_client_summary_unconfigured));
        } else {
        	setSummary(String.format(getContext().getString(R.string.stdio_preferences_bluetooth_device_summary), data[0], data[1] ));
        }
        
        persistString(value);
        final boolean newValueDep = shouldDisableDependents();
        if (newValueDep != oldValueDep)
        	notifyDependencyChange(newValueDep);
	}
	
	@Override
	public final void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		final Context context = getContext();
		
		final LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 24 dp to pixels; at density 2.0 the padding is 48 px on every side.
		final int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		
		final BluetoothDeviceAdapter deviceAdapter = new BluetoothDeviceAdapter(getContext(), R.layout.bluetooth_devices_list_item);
		// The adapter gets a fresh device map each time the dialog is built, then fills it with
		// the devices paired at that moment.
		deviceAdapter.deviceMap = new HashMap<>();
		deviceAdapter.loadPairedDevices();
		adapter = deviceAdapter;
		
		final ListView lst = new ListView(context);
		lst.setId(R.id.bluetooth_devices_list);
		lst.setAdapter(adapter);
		lst.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		selectedIndex = -1;
		lst.setOnItemClickListener(new ItemClickDispatcher(6, this));
		
		root.addView(lst);
		
		final TextView txt = new TextView(context);
		txt.setId(R.id.bluetooth_devices_text);
		final Context permissionContext = getContext();
		final Logger log = StdioDevicePreferences.log;
		// The text is chosen here but shown only when the list is empty; it names the missing
		// BLUETOOTH permission or, with the permission granted, gives the unavailability message.
		if (!PermissionUtils.hasPermissions(permissionContext, new String[] {Manifest.permission.BLUETOOTH})) {
			txt.setText("Missing " + Manifest.permission.BLUETOOTH);
		} else
			txt.setText(R.string.stdio_preferences_bluetooth_device_dialog_unavail_msg);

		root.addView(txt, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Exactly one of the list and the text is visible, depending on whether any paired device
		// was loaded.
		lst.setVisibility(!adapter.isEmpty()?View.VISIBLE:View.GONE);
		txt.setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		
		builder.setView(root);
		
		// The positive button gets null text and no listener.
		builder.setPositiveButton(null, null);
		// This null listener is replaced in showDialog once the button exists.
		builder.setNeutralButton(R.string.stdio_preferences_bluetooth_device_dialog_settings_button, null);
	}

	@Override
	public final void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Ends without a change when nothing was picked or the adapter was never built.
			if ((selectedIndex >= 0) && (adapter != null)) {
				final BluetoothDeviceInfo device = adapter.getItem(selectedIndex);
				if (device != null) {
					
					final String value = BluetoothClientSettings.serializeDevice(device.address, device.deviceClass, device.name);
					// The change listener can veto the new value, in which case nothing is stored.
					if (callChangeListener(value)) {
						setPrefValue(value);		
					}
				}
			}

		}
	}

	@Override
	public final void showDialog(final Bundle state) {
		// super.showDialog must run first, because the neutral button exists only once the dialog
		// is shown; the listener installed afterwards starts the system Bluetooth settings screen.
		super.showDialog(state);
		// To prevent automatic closing via button press:
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL)
				.setOnClickListener(v -> getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
	}

	/**
	 * Both static accessors return getContext() for callers outside the class.
	 */
	public static Context contextOf(BluetoothDevicePreference preference) {
		return preference.getContext();
	}
	public static Context baseContextOf(BluetoothDevicePreference preference) {
		return preference.getContext();
	}

}
