/*
 * Registers the internal camera scanner under the module name "zxing". createController builds a
 * ZxingPreferences filter and registers each preference key with its data type, then adds a
 * preferences XML resource. The other two methods build intents: one opens the extended
 * preferences screen, the other launches CaptureActivityV2, optionally carrying a parameter
 * Bundle. The host calls these overrides through ScannerModuleBase.
 */
package app.scan.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.zxing.activity.CaptureActivityV2;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.prefs.DataType;
import app.prefs.PreferenceException;
import app.prefs.PreferenceFilter;
import app.prefs.PreferencesFilterBase;

import app.scan3.ScannerModuleBase;

import app.scanner2.ZxingPreferences;

public final class ZxingScannerModule extends ScannerModuleBase
{
	// --- ScannerModuleBase ---

	@Override
	public final String getModuleName()
	{
		// This fixed string is the name the module is known by.
		return "zxing";
	}

	@Override
	public final PreferenceFilter createController(TApplicationBase app)
	{
		var prefs = new ZxingPreferences(app);
		try
		{
			// If any addField or addResourceId call throws PreferenceException, the remaining
			// registrations are skipped. The message is logged as a warning and the partly filled
			// filter is still returned.
			prefs.addField(DataType.DT_STRING, ZxingPreferences.CAMERA_SCANNER_KEY);

			// The 1D and 2D barcode lists are registered as string sets, typed
			// DT_STRINGSET_API_V11.
			prefs.addField(DataType.DT_STRINGSET_API_V11, ZxingPreferences.BARCODE_1D_LIST_KEY);
			prefs.addField(DataType.DT_STRINGSET_API_V11, ZxingPreferences.BARCODE_2D_LIST_KEY);
			prefs.addField(DataType.DT_STRING, ZxingPreferences.READ_MODE_KEY);
			prefs.addField(DataType.DT_STRING, ZxingPreferences.DEFAULT_CHARSET_KEY);
			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.INCLUDE_SYMBOLOGY_ID_KEY);

			prefs.addField(DataType.DT_STRING, ZxingPreferences.DATA_PREFIX_KEY);
			prefs.addField(DataType.DT_STRING, ZxingPreferences.DATA_SUFFIX_KEY);

			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.FLASH_ENABLED_KEY);
			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.FLASH_LEGACY_MODE_KEY);

			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.SILENT_SCAN_KEY);
			prefs.addField(DataType.DT_STRING, ZxingPreferences.ORIENTATION_KEY);

			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.BARCODE_SCENE_MODE_KEY);
			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.METERING_KEY);
			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.EXPOSURE_KEY);

			prefs.addField(DataType.DT_STRING, ZxingPreferences.AUTO_FOCUS_MODE_KEY);
			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.AUTO_FOCUS_ENABLED_KEY);
			// The auto focus delay and the batch pause further down are registered as long values.
			// The other settings are strings or booleans.
			prefs.addField(DataType.DT_LONG, ZxingPreferences.AUTO_FOCUS_DELAY_KEY);
			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.CONTINUOUS_FOCUS_KEY);

			prefs.addField(DataType.DT_BOOLEAN, ZxingPreferences.BATCH_ENABLED_KEY);
			prefs.addField(DataType.DT_LONG, ZxingPreferences.BATCH_PAUSE_KEY);

			// Attaches the preference screen layout after all keys have been registered.
			prefs.addResourceId(R.xml.camera_scanner_internal_activity);
		}
		catch (PreferenceException e)
		{
			PreferencesFilterBase.LOG.warn(e.getMessage());
		}
		return prefs;
	}

	@Override
	public final Intent createPreferencesIntent(PreferencesActivity activity)
	{
		final Intent intent = new Intent(activity, CameraScannerInternalExtendedPreferences.class);
		// The extra is set explicitly to false for the extended preferences activity.
		intent.putExtra("com.milerio.zxing.disable_orientation_preference", false);
		return intent;
	}

	@Override
	public final Intent createIntent(Context context, Bundle params)
	{
		// Starte Zxing
		var intent = new Intent(context, CaptureActivityV2.class);
		// params is optional. Without it the capture activity receives no "PARAMETERS" extra.
		if (params != null)
		{
			intent.putExtra("PARAMETERS", params);
		}
		return intent;
	}

	// +++ Statische Felder +++
	private static final Logger LOGGER = LoggerProvider.getLogger("zxi:Scanner");

	// +++ Statische Konstanten +++
	public static final int SCANNER_ID_DEFAULT = 0;
}
