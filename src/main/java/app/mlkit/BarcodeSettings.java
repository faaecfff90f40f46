/*
 * Collects every option the camera scanner needs into one Parcelable value. load reads each option
 * from the default shared preferences and falls back to the resource default declared for the same
 * key. writeToParcel flattens the fields so the settings can travel inside an Intent or Bundle.
 * The fields are public and mutable, so callers may adjust a loaded instance before passing it on.
 * Reading back goes through CREATOR, which has to consume the values in the exact order
 * writeToParcel emits them.
 */
package app.mlkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import android.preference.PreferenceManager;

import mlkit.camera.ParcelCreator;
import mlkit.camera.ResolutionSource;
import mlkit.camera.Resolution;

import app.scan.ReadMode;

import app.util.ParcelUtils;
import app.util.EnumResolver;

public final class BarcodeSettings implements Parcelable {

	public int orientation;
	public ArrayList formats;
	public ReadMode readMode;
	public int accuracy;
	public boolean includeSymbologyId;
	public boolean includeResultImage;
	public String dataPrefix;
	public String dataSuffix;
	public SelectMode selectMode;
	public int singleResultConfirmationTime;
	public boolean multiResultEnabled;
	public boolean multiResultAllowDuplicates;
	public Resolution targetResolution;
	public boolean torchAtStart;
	public boolean silent;
	public boolean continuous;
	/** False when the scan history lasts only for the session (set by the scan controller). */
	public boolean persistentHistory;

	public static final Parcelable.Creator<BarcodeSettings> CREATOR =
			new ParcelCreator(5);

	public static BarcodeSettings load(final Context context) {
		final BarcodeSettings settings = new BarcodeSettings();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Orientation is stored as a string and parsed here. A missing key uses the resource
		// default, and a stored value that is not a plain integer makes load throw
		// NumberFormatException.
		settings.orientation = Integer.parseInt(Objects.requireNonNull(sp.getString(
				"mlkit_orientation",
				context.getResources().getString(R.string.mlkit_default_orientation))));

		// set formats
		final ArrayList formats = new ArrayList();
		// A null default lets a missing key add nothing. Each stored string becomes an Integer,
		// with 1D values added before 2D ones: with 1D {"1"} and 2D {"7","9"} the list holds 1 and
		// then 7 and 9, the last two in whatever order the set yields.
		final Set<String> prefBarcodes1d = sp.getStringSet("mlkit_1d_barcodes", null);
		final Set<String> prefBarcodes2d = sp.getStringSet("mlkit_2d_barcodes", null);
		if (prefBarcodes1d != null) {
			for (final String s : prefBarcodes1d) {
				formats.add(Integer.valueOf(s));
			}
		}
		if (prefBarcodes2d != null) {
			for (final String s : prefBarcodes2d) {
				formats.add(Integer.valueOf(s));
			}
		}
		settings.formats = formats;

		// set mode
		settings.readMode = EnumResolver.parseEnum(
				ReadMode.class,
				sp.getString("mlkit_read_mode", null),
				EnumResolver.parseEnum(ReadMode.class,
						context.getResources().getString(R.string.mlkit_default_read_mode),
						ReadMode.STANDARD));

		// set accuracy
		settings.accuracy = Integer.parseInt(Objects.requireNonNull(sp.getString(
				"mlkit_accuracy",
				context.getResources().getString(R.string.mlkit_default_accuracy))));
		settings.includeSymbologyId = sp.getBoolean(
				"mlkit_include_symbology_id",
				context.getResources().getBoolean(R.bool.mlkit_default_include_symbology_id));
		settings.includeResultImage = sp.getBoolean(
				"mlkit_include_result_image",
				context.getResources().getBoolean(R.bool.mlkit_default_include_result_image));
		settings.dataPrefix = sp.getString(
				"mlkit_data_prefix",
				context.getResources().getString(R.string.mlkit_default_data_prefix));
		settings.dataSuffix = sp.getString(
				"mlkit_data_suffix",
				context.getResources().getString(R.string.mlkit_default_data_suffix));
		// The stored name is parsed with a fallback that is itself the resource default, parsed
		// with AUTO as its own fallback, so a missing or unknown value still yields a SelectMode.
		settings.selectMode = EnumResolver.parseEnum(
				SelectMode.class,
				sp.getString("mlkit_select_mode", null),
				EnumResolver.parseEnum(SelectMode.class,
						context.getResources().getString(R.string.mlkit_default_select_mode),
						SelectMode.AUTO));

		// Unlike the other numeric options, this one is stored as an int rather than a string, so
		// it is read with getInt.
		settings.singleResultConfirmationTime = sp.getInt("mlkit_singleresult_auto_confirmation_time",
				context.getResources().getInteger(R.integer.mlkit_default_singleresult_auto_confirmation_time));

		settings.multiResultEnabled = sp.getBoolean("mlkit_multiresult_enabled",
				context.getResources().getBoolean(R.bool.mlkit_default_multiresult_enabled));
		settings.multiResultAllowDuplicates = sp.getBoolean("mlkit_multiresult_allow_duplicates",
				context.getResources().getBoolean(R.bool.mlkit_default_multiresult_allow_duplicates));

		final String resolutionIdName = sp.getString("mlkit_target_resolution",
				context.getResources().getString(R.string.mlkit_default_target_resolution));
		// The stored value is a resolution name, turned into a Resolution with USE_CASE as its
		// source.
		settings.targetResolution = Resolution.fromName(resolutionIdName, ResolutionSource.USE_CASE);

		settings.torchAtStart = sp.getBoolean("mlkit_torch_at_start", context.getResources().getBoolean(R.bool.mlkit_default_torch_at_start));
		settings.silent = sp.getBoolean("mlkit_silent", context.getResources().getBoolean(R.bool.mlkit_default_silent));
		// Continuous scanning is never taken from preferences, so every loaded instance starts
		// with it off. persistentHistory is not set here and keeps its default of false.
		settings.continuous = false;
		return settings;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int i) {
		parcel.writeInt(orientation);
		parcel.writeList(formats);
		ParcelUtils.writeEnum(parcel, readMode);
		parcel.writeInt(accuracy);
		// Booleans are written as one byte each, 1 for true and 0 for false.
		parcel.writeByte((byte) (includeSymbologyId ? 1 : 0));
		parcel.writeByte((byte) (includeResultImage ? 1 : 0));
		parcel.writeString(dataPrefix);
		parcel.writeString(dataSuffix);
		ParcelUtils.writeEnum(parcel, selectMode);
		parcel.writeInt(singleResultConfirmationTime);
		parcel.writeByte((byte) (multiResultEnabled ? 1 : 0));
		parcel.writeByte((byte) (multiResultAllowDuplicates ? 1 : 0));
		// The resolution is nested as its own Parcelable and passes on the caller's flags.
		parcel.writeParcelable(targetResolution, i);
		parcel.writeByte((byte) (torchAtStart ? 1 : 0));
		parcel.writeByte((byte) (silent ? 1 : 0));
		parcel.writeByte((byte) (continuous ? 1 : 0));
		parcel.writeByte((byte) (persistentHistory ? 1 : 0));
	}
}
