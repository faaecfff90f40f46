/*
 * Preference whose stored value is a JSON DeviceSettings object, kept under its key in the default
 * SharedPreferences. getSummary returns a string cached by setSummary when one is present;
 * otherwise it parses the JSON and formats it with SummaryFormatter. A click parses the same JSON
 * and saves the settings through a PreferenceConfigStore over those preferences. It then opens the
 * editor activity that matches the stored data source type, passing the key as an extra.
 */
package com.milerio.stdio.android.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.milerio.stdio.android.preference.activity.BluetoothClientPreferences;
import com.milerio.stdio.android.preference.activity.BluetoothServerPreferences;
import com.milerio.stdio.android.preference.activity.HttpClientPreferences;
import com.milerio.stdio.android.preference.activity.INetClientPreferences;
import com.milerio.stdio.android.preference.activity.INetServerPreferences;
import com.milerio.stdio.android.preference.activity.WebsocketClientPreferences;
import com.milerio.stdio.android.preference.activity.WebsocketServerPreferences;

import device2.ConfigException;
import device2.ConfigParseException;

import datasource.DatasourceType;

import device.DeviceSettings;

import app.scan.datawedge.SummaryFormatter;

import app.scan4.Dispatcher;

import app.logging.Logger;

import app.logging.LoggerProvider;

import config.PreferenceConfigStore;

import app.bluetooth.StdioDevicePreferences;

import util.StringUtils;

public class DeviceConfigPreference extends Preference {
	
	public static final Logger LOG = LoggerProvider.getLogger("StdIO DeviceConfigPreference");
	
	/**
	 * Holds the last non-null text given to setSummary; while it is set, getSummary skips parsing,
	 * and null means the summary is derived from the stored JSON.
	 */
	public String cachedSummary=null;

	public DeviceConfigPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public DeviceConfigPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DeviceConfigPreference(Context context) {
		super(context);
	}
	
	@Override
	public final CharSequence getSummary() {
		// While no summary has been set, parsing runs on every call, and its result is not cached.
		if (cachedSummary != null) return cachedSummary;
			
		DeviceSettings deviceSettings = null;
		try {
			Context context = getContext();
			Context appContext = null;
			if (context != null) appContext = context.getApplicationContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Resources resources = context.getResources();
			TypedValue out = new TypedValue();
			String key = getKey();
			// A missing key raises ConfigParseException here, and the catch below turns it into an
			// empty summary, just like a parse failure.
			if (!preferences.contains(key)) {
				throw new ConfigParseException("Key " + key + " not found.");
			}
			String json = preferences.getString(key, null);
			deviceSettings = Dispatcher.parseJsonPreference(json);
			return SummaryFormatter.formatSummary(getContext(), deviceSettings);
		} catch (ConfigParseException exception) {
		} catch (ConfigException exception) {
		}
		// Empty rather than null, so a missing or unparsable setting shows a blank summary.
		return "";
	}
	
	@Override
	public final void notifyChanged() {
		super.notifyChanged();
	}
	
	@Override
	public final void onClick() {
		DeviceSettings deviceSettings = null;
		try {
			Context context = getContext();
			Context appContext = null;
			if (context != null) appContext = context.getApplicationContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Resources resources = context.getResources();
			TypedValue out = new TypedValue();
			String key = getKey();
			// Same missing-key check as in getSummary, but here each failure is logged with the
			// key and the click then does nothing more.
			if (!preferences.contains(key)) {
				throw new ConfigParseException("Key " + key + " not found.");
			}
			String json = preferences.getString(key, null);
			deviceSettings = Dispatcher.parseJsonPreference(json);
		} catch (ConfigParseException exception) {
			LOG.warn(StringUtils.concatAll("Error editing device settings (cannot find key ", getKey(), ")"));
		} catch (ConfigException exception) {
			LOG.warn(StringUtils.concatAll("Error editing device settings (cannot parse key ", getKey(), ")"));
		}
		if (deviceSettings != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			final Logger settingsLog = StdioDevicePreferences.log;
			// The parsed settings are written back through PreferenceConfigStore before the editor
			// activity starts.
			deviceSettings.save(new PreferenceConfigStore(preferences));

			final Context context = getContext();
			// The editor receives the key only for a persistent preference; otherwise it gets an
			// empty string.
			final String paramString = isPersistent()?getKey():"";
			// The editor is chosen from the stored data source type, not from the parsed settings,
			// and a null type opens nothing.
			final DatasourceType connType = StdioDevicePreferences.readDataSourceType(context);
			Class<?> activity = null;
			if (connType != null) {
				switch (connType) {
				case BLUETOOTH_CLIENT:
					activity = BluetoothClientPreferences.class;
					break;
				case HTTP_CLIENT:
					activity = HttpClientPreferences.class;
					break;
				// TCP and UDP clients share INetClientPreferences, and UDP and TCP servers share
				// INetServerPreferences; a type not listed leaves activity null, so no activity
				// starts.
				case TCP_CLIENT:
					activity = INetClientPreferences.class;
					break;
				case UDP_CLIENT:
					activity = INetClientPreferences.class;
					break;
				case WEBSOCKET_CLIENT:
					activity = WebsocketClientPreferences.class;
					break;
				case BLUETOOTH_SERVER:
					activity = BluetoothServerPreferences.class;
					break;
				case UDP_SERVER:
					activity = INetServerPreferences.class;
					break;
				case TCP_SERVER:
					activity = INetServerPreferences.class;
					break;
				case WEBSOCKET_SERVER:
					activity = WebsocketServerPreferences.class;
					break;
				}
			}

			if (activity != null) {
				final Intent intent = new Intent(context, activity);
				intent.putExtra("PARAM_DEVICE_KEY", paramString);
				context.startActivity(intent);
			}
		}
	}


	@Override
	public void setSummary(final CharSequence summary) {
		super.setSummary(summary);
		// null clears the cache so that getSummary goes back to parsing; a different non-null
		// value is stored as a String copy, and an equal one leaves the cache unchanged.
		if (summary == null && cachedSummary != null) {
            cachedSummary = null;
        } else if (summary != null && !summary.equals(cachedSummary)) {
        	cachedSummary = summary.toString();
        }
    }


}
