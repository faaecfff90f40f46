/*
 * Plugs the camera barcode scanner into the scanner module framework: it names the module, builds
 * the intents that open the scanning activity and its settings screen, and gives the framework a
 * preference filter. That filter is built from a fixed table of the scanner's preference keys,
 * their types and their resource defaults. The filter is a BarcodeSettingsMigration, which
 * upgrades stored values, while BarcodeSettings.load reads the same keys back.
 */
package app.mlkit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.cf.CounterPair;

import app.logging.LoggerProvider;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.mlkitscanner.activity.BarcodeScannerActivity;
import com.milerio.android.mlkitscanner.activity.BarcodeSettingsActivity;

import app.prefs.PrefType;
import app.prefs.PreferenceFilter;

import app.scan3.ScannerModuleBase;

public final class BarcodeScannerModule extends ScannerModuleBase {

	static {
		LoggerProvider.getLogger("mlk:bc:BarcodeScanner");
	}

	@Override
	public final String getModuleName() {
		return "mlkitscanner";
	}

	@Override
	public final Intent createIntent(final Context context, final Bundle parameters) {
		final Intent intent = new Intent(context, BarcodeScannerActivity.class);
		// The bundle is attached only when one is given, so a null argument starts the activity
		// with no PARAMETERS extra at all rather than an empty one.
		if (parameters != null) {intent.putExtra("PARAMETERS", parameters);}
		return intent;
	}

	@Override
	public final Intent createPreferencesIntent(final PreferencesActivity activity) {
		return new Intent(activity, BarcodeSettingsActivity.class);
	}

	@Override
	public final PreferenceFilter createController(final TApplicationBase context) {

		// Each entry pairs a stored preference key with its type and the resource that holds its
		// default value. The two string-set entries point at array resources rather than single
		// values.
		final CounterPair[] fields = new CounterPair[] {
				new CounterPair(
						"mlkit_1d_barcodes",
						PrefType.STRING_SET,
						R.array.mlkit_barcode_formats_1d_values,
						3),
				new CounterPair(
						"mlkit_2d_barcodes",
						PrefType.STRING_SET,
						R.array.mlkit_barcode_formats_2d_values,
						3),
				new CounterPair(
						"mlkit_read_mode",
						PrefType.STRING,
						R.string.mlkit_default_read_mode,
						3),
				new CounterPair(
						"mlkit_accuracy",
						PrefType.STRING,
						R.string.mlkit_default_accuracy,
						3),
				new CounterPair(
						"mlkit_include_symbology_id",
						PrefType.BOOLEAN,
						R.bool.mlkit_default_include_symbology_id,
						3),
				new CounterPair(
						"mlkit_include_result_image",
						PrefType.BOOLEAN,
						R.bool.mlkit_default_include_result_image,
						3),
				new CounterPair(
						"mlkit_data_prefix",
						PrefType.STRING,
						R.string.mlkit_default_data_prefix,
						3),
				new CounterPair(
						"mlkit_data_suffix",
						PrefType.STRING,
						R.string.mlkit_default_data_suffix,
						3),
				new CounterPair(
						"mlkit_select_mode",
						PrefType.STRING,
						R.string.mlkit_default_select_mode,
						3),
				new CounterPair(
						"mlkit_singleresult_auto_confirmation_time",
						PrefType.INTEGER,
						R.integer.mlkit_default_singleresult_auto_confirmation_time,
						3),
				new CounterPair(
						"mlkit_orientation",
						PrefType.STRING,
						R.string.mlkit_default_orientation,
						3),
				new CounterPair(
						"mlkit_target_resolution",
						PrefType.STRING,
						R.string.mlkit_default_target_resolution,
						3),
				new CounterPair(
						"mlkit_torch_at_start",
						PrefType.BOOLEAN,
						R.bool.mlkit_default_torch_at_start,
						3),
				new CounterPair(
						"mlkit_silent",
						PrefType.BOOLEAN,
						R.bool.mlkit_default_silent,
						3)
		};

		// The migration's onUpgrade looks up the mlkit_select_mode entry in this array to rewrite
		// old values, so that entry has to stay in the list. Without it the lookup finds nothing
		// and the upgrade fails on a null pair.
		return new BarcodeSettingsMigration(context, fields);
	}

}
