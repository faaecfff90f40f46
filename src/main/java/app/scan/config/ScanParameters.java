/*
 * Gathers the scanner settings from the Zxing preference store into one Parcelable object.
 * fromPreferences first writes several camera and GUI options back into the store: front light,
 * beep, scene mode, metering, exposure, auto focus and continuous focus. It then copies formats,
 * read mode, charset, prefix, suffix, flash and orientation into the public fields. writeToParcel
 * emits those fields in a fixed order for CREATOR to read back.
 */
package app.scan.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluescanner.office.R;

import java.util.EnumSet;

import mlkit.camera.ParcelCreator;

import scanner.ZxingPreferences;


import app.util.EnumResolver;
import app.util.ParcelUtils;

import com.google.zxing.BarcodeFormat;

import app.scan.ReadMode;

import app.camera.FrontLightMode;

public final class ScanParameters implements Parcelable
{
	// +++ Statische Methoden +++
	public static ScanParameters fromPreferences(AppCompatActivity activity)
	{
		final ScanParameters params = new ScanParameters();
		final ZxingPreferences prefs = ZxingPreferences.getInstance(activity);

		// GUI-Optionen setzen
		// front light
		final boolean flashEnabled = prefs.isFlashEnabled();
		// The flash flag maps to only two modes, ON or OFF. The mode's string form is stored with
		// the front light key.
		final FrontLightMode mode = flashEnabled ? FrontLightMode.ON : FrontLightMode.OFF;

		prefs.prefStore.putString(mode.toString(), "preferences_front_light_mode");
		// Silent scan (Beep)
		prefs.prefStore.putBoolean("preferences_play_beep", !prefs.prefStore.getBoolean(R.bool.ZXING_SILENT_SCAN, app.scanner2.ZxingPreferences.SILENT_SCAN_KEY));
		// Barcode scene
		prefs.updateBarcodeSceneMode();
		// Metering
		prefs.updateMetering();
		// Exposure
		prefs.updateExposure();

		// Auto-Focus
		final boolean autoFocus = prefs.isAutoFocus();
		// Copies the resolved auto focus flag into the store under the auto focus key.
		prefs.prefStore.setBoolean(autoFocus, "preferences_auto_focus");

		// continuous focus
		prefs.updateContinuousFocus();

		// Starts from an empty EnumSet, so the result holds just the formats the preferences
		// return, with duplicates collapsed.
		params.formats = EnumSet.noneOf(BarcodeFormat.class);
		params.formats.addAll(prefs.getBarcodeFormats());

		// Lesemodus: Ressourcen-Vorgabe, von der gespeicherten Einstellung ueberschrieben
		params.readMode = EnumResolver.parseEnum(ReadMode.class, prefs.appContext.getString(R.string.ZXING_READ_MODE), ReadMode.STANDARD);
		// The stored value is parsed with the resource default as its fallback. A missing or
		// unparseable stored value therefore keeps the resource value, which itself falls back to
		// STANDARD.
		params.readMode = EnumResolver.parseEnum(ReadMode.class, prefs.prefStore.preferences.getString(app.scanner2.ZxingPreferences.READ_MODE_KEY, null), params.readMode);
		params.profileName = prefs.getCharset();
		params.dataPrefix = prefs.prefStore.getString(R.string.ZXING_DATA_PREFIX, app.scanner2.ZxingPreferences.DATA_PREFIX_KEY);
		params.dataSuffix = prefs.prefStore.getString(R.string.ZXING_DATA_SUFFIX, app.scanner2.ZxingPreferences.DATA_SUFFIX_KEY);
		params.frontLight = prefs.isFlashEnabled();

		final String o = prefs.prefStore.getString(R.string.zxing_preferences_orientation_default, app.scanner2.ZxingPreferences.ORIENTATION_KEY);
		// Integer.valueOf throws NumberFormatException when the stored orientation is not a
		// decimal integer. Nothing catches it here, so it leaves fromPreferences.
		params.orientation = Integer.valueOf(o);
		return params;
	}

	/*
	 * #		Parcelable			#
	 */
	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		// The write order here must match the order in which CREATOR reads the fields back.
		// frontLight travels as a single byte, 1 or 0.
		ParcelUtils.writeEnumSet(dest, formats);
		ParcelUtils.writeEnum(dest, readMode);
		dest.writeString(profileName);
		dest.writeString(dataPrefix);
		dest.writeString(dataSuffix);
		dest.writeByte((byte)(frontLight ? 1 : 0));
		dest.writeInt(orientation);
	}

	// +++ Fields +++
	public EnumSet<BarcodeFormat> formats;

	public ReadMode readMode;

	public String profileName;

	public String dataPrefix;

	public String dataSuffix;

	public boolean frontLight;

	public int orientation;

	// +++ Statische Felder +++
	public static final Parcelable.Creator<ScanParameters> CREATOR = new ParcelCreator(7);
}
