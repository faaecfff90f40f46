/*
 * List preference for choosing a data source type. It can also seed the configuration stored under
 * a second key, superKey, which is read from a custom XML attribute. setValue stores the choice as
 * usual. When the new value differs from the one that was persisted, it also writes default
 * DeviceSettings for the new type as JSON under superKey.
 */
package com.milerio.stdio.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import datasource.DatasourceType;

import device.DeviceSettings;

import app.scan4.Dispatcher;

import app.logging.Logger;

import app.bluetooth.StdioDevicePreferences;

import app.prefs.PreferenceStore;

import app.util.NullSafeEquality;

/**
 * List preference that, whenever a value other than the persisted one is set, writes fresh
 * DeviceSettings for that type as JSON under superKey.
 */
public class DeviceTypePreference extends ListPreference {
	/**
	 * A null or empty value turns the extra write off; the Context-only constructor leaves it
	 * null.
	 */
	public String superKey=null;

	@TargetApi(21)
	public DeviceTypePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A resource reference gives a nonzero id, which is resolved to its string; a literal
		// gives 0 and is then read as raw text.
		int superKeyResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/lib/com.milerio.stdio.android", "superKey", 0);
		if (superKeyResId != 0) {
			superKey=context.getString(superKeyResId);
		} else {
			superKey=attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.milerio.stdio.android", "superKey");
		}
	}
	public DeviceTypePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		int superKeyResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/lib/com.milerio.stdio.android", "superKey", 0);
		if (superKeyResId != 0) {
			superKey=context.getString(superKeyResId);
		} else {
			superKey=attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.milerio.stdio.android", "superKey");
		}
	}
	public DeviceTypePreference(Context context) {
		super(context);
	}
	
	
	@Override
	public void setValue(String value) {
		// Must be read before super.setValue persists the new value, or the comparison below would
		// always find the two equal. For example, with TCP_CLIENT persisted,
		// setValue("UDP_CLIENT") writes fresh UDP settings, while setValue("TCP_CLIENT") returns
		// early.
		final String persisted = getPersistedString(null);
		super.setValue(value);
		if (NullSafeEquality.isNullOrEmpty(superKey)) return;
		if (NullSafeEquality.isNullOrEmpty(value)) return;
		if (NullSafeEquality.equal(value, persisted)) return;
		final Logger settingsLog = StdioDevicePreferences.log;
		DatasourceType datasourceType;
		DeviceSettings deviceSettings;
		try {
			// A name that is not a DatasourceType leaves the type null, and settings are still
			// built and written for that null type.
			datasourceType = DatasourceType.valueOf(value);
		} catch (Exception e) {
			datasourceType=null;
		}
		deviceSettings = new DeviceSettings(datasourceType);
		PreferenceStore preferenceStore = new PreferenceStore(getContext());
		// A changed type replaces whatever settings were stored under superKey.
		Dispatcher.putJsonPreference(preferenceStore, superKey, deviceSettings);
		return;
		
	}
}
