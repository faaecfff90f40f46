/*
 * Migrates the zxing scanner settings between versions and syncs them after an import.
 * migrateStorage works on a SharedPreferences-backed store and migrateFile works on an imported
 * Properties file. Both apply the same three upgrade steps, gated by the old version, which rename
 * or invert legacy keys and drop obsolete ones. After an import, onImportFinished copies several
 * imported values into separate preference keys through the held settings object and calls its
 * update methods.
 */
package app.scanner2;

import android.content.SharedPreferences;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

import app.prefs.PreferencesFilterBase;

import java.util.Properties;

import app.util.EnumResolver;

import app.camera.FrontLightMode;

import app.scan5.ScanMode;

import app.prefs.PreferenceStore;

import app.scan.ReadMode;

/**
 * The {@code ZxingPreferences} provides persistent, {@link SharedPreferences}-based, settings
 * of the scanner for the zxing scan engine.
 */
public final class ZxingPreferences extends PreferencesFilterBase {

  /**
   * Key under which the schema version is kept; it is passed to the superclass together with the
   * current version number.
   */
  public static final String VERSION_KEY = "ZXING_".concat("VERSION");

  /**
   * Every key shares the ZXING_ prefix, matching the name passed to the superclass.
   */
  public static final String CAMERA_SCANNER_KEY = "ZXING_".concat("CAMERA_SCANNER");
  public static final String CAMERA_SCANNER_ADVANCED_KEY = "ZXING_".concat("CAMERA_SCANNER_ADVANCED");
  public static final String BARCODE_1D_LIST_KEY = "ZXING_".concat("BARCODE_1D_LIST");
  public static final String BARCODE_2D_LIST_KEY = "ZXING_".concat("BARCODE_2D_LIST");
  public static final String READ_MODE_KEY = "ZXING_".concat("READ_MODE");
  public static final String DEFAULT_CHARSET_KEY = "ZXING_".concat("DEFAULT_CHARSET");
  public static final String INCLUDE_SYMBOLOGY_ID_KEY = "ZXING_".concat("INCLUDE_SYMBOLOGY_ID");
  public static final String DATA_PREFIX_KEY = "ZXING_".concat("DATA_PREFIX");
  public static final String DATA_SUFFIX_KEY = "ZXING_".concat("DATA_SUFFIX");
  public static final String FLASH_ENABLED_KEY = "ZXING_".concat("FLASH_ENABLED");
  public static final String FLASH_LEGACY_MODE_KEY = "ZXING_".concat("FLASH_LEGACY_MODE");
  public static final String SILENT_SCAN_KEY = "ZXING_".concat("SILENT_SCAN");
  public static final String ORIENTATION_KEY = "ZXING_".concat("ORIENTATION");
  public static final String BARCODE_SCENE_MODE_KEY = "ZXING_".concat("BARCODE_SCENE_MODE");
  public static final String METERING_KEY = "ZXING_".concat("METERING");
  public static final String EXPOSURE_KEY = "ZXING_".concat("EXPOSURE");
  public static final String AUTO_FOCUS_ENABLED_KEY = "ZXING_".concat("AUTO_FOCUS_ENABLED");
  public static final String AUTO_FOCUS_MODE_KEY = "ZXING_".concat("AUTO_FOCUS_MODE");
  public static final String AUTO_FOCUS_DELAY_KEY = "ZXING_".concat("AUTO_FOCUS_DELAY");
  public static final String CONTINUOUS_FOCUS_KEY = "ZXING_".concat("CONTINUOUS_FOCUS");
  public static final String BATCH_ENABLED_KEY = "ZXING_".concat("BATCH_ENABLED");
  public static final String BATCH_PAUSE_KEY = "ZXING_".concat("BATCH_PAUSE");

  public static final String REQUESTED_CAMERA_ID_KEY = "ZXING_".concat("REQUESTED_CAMERA_ID");

  /**
   * The last three keys are legacy ones: in this class they are only checked, read and removed
   * during migration, never written.
   */
  public static final String REMOVE_SYMBOLOGY_ID_KEY = "ZXING_".concat("REMOVE_SYMBOLOGY_ID");
  public static final String INVERT_SCAN_KEY = "ZXING_".concat("INVERT_SCAN");
  public static final String DETECTION_MODE_KEY = "ZXING_".concat("DETECTION_MODE");

  /** The settings to manage persistent preferences. */
  public final scanner.ZxingPreferences settings;

  /**
   * Creates a new {@link ZxingPreferences}.
   *
   * @param app The application instance.
   */
  public ZxingPreferences(final TApplicationBase app) {
    // Version 7 equals the highest threshold tested by the migration steps, so a store or file
    // already at version 7 runs none of them.
    super("ZXING", 7, VERSION_KEY);
    this.settings = scanner.ZxingPreferences.getInstance(app);
  }

  @Override
  public final void migrateStorage(final PreferenceStore store) {
    // The steps run in ascending order and each is gated only by the old version, so a version 3
    // store passes through all three steps while a version 5 store only gets the version 6 and 7
    // steps.
    final int version = readStoredVersion(store);
    // The raw SharedPreferences is needed for contains(), so each step only touches keys that are
    // actually present.
    final SharedPreferences preferences = (SharedPreferences) store.preferences;

    if (version < 4) {
      final String compatibilityModeKey = "ZXING_AUTO_FOCUS_COMPATIBILITY_MODE";
      if (preferences.contains(compatibilityModeKey)) {
        final boolean compatibilityMode = store.getBoolean(compatibilityModeKey, Boolean.FALSE);
        if (compatibilityMode) {
          // PreferenceStore put methods take the value first and the key second, the reverse of
          // Properties.setProperty.
          store.putString(ScanMode.Compatibility.name(), AUTO_FOCUS_MODE_KEY);
        } else {
          store.putString(ScanMode.Legacy.name(), AUTO_FOCUS_MODE_KEY);
        }
        // The old boolean key is removed after conversion, so true becomes Compatibility and false
        // becomes Legacy in AUTO_FOCUS_MODE_KEY, and a rerun finds nothing to convert.
        store.remove(compatibilityModeKey);
      }
    }

    if (version < 6) {
      if (preferences.contains(REMOVE_SYMBOLOGY_ID_KEY)) {
        // The value is inverted into the new key, so a stored removeSymbologyId of true yields
        // includeSymbologyId false.
        final boolean removeSymbologyId = store.getBoolean(REMOVE_SYMBOLOGY_ID_KEY, Boolean.TRUE); //inverse logic
        store.putBoolean(!removeSymbologyId, INCLUDE_SYMBOLOGY_ID_KEY);
        store.remove(REMOVE_SYMBOLOGY_ID_KEY);
      }
      // The invert-scan flag is discarded without any replacement value.
      if (preferences.contains(INVERT_SCAN_KEY)) {
        store.remove(INVERT_SCAN_KEY);
      }
    }

    if (version < 7) {
      if (preferences.contains(DETECTION_MODE_KEY)) {
        // Parse from the old key DETECTION_MODE_KEY into the new READ_MODE_KEY
        final String read = preferences.getString(DETECTION_MODE_KEY, null);
        // The old detection value is parsed as a ReadMode with STANDARD_AND_INVERTED given as the
        // default, then stored under the new key by its enum name.
        final ReadMode mode = (ReadMode) EnumResolver.parseEnum(ReadMode.class, read, ReadMode.STANDARD_AND_INVERTED);
        store.putString(mode.name(), READ_MODE_KEY);
        // Remove the old setting
        store.remove(DETECTION_MODE_KEY);
      }
    }
  }

  @Override
  public final void migrateFile(final Properties properties) {
    // Mirrors migrateStorage step for step on an imported file, so a change to one migration path
    // needs the same change in the other.
    final int version = readFileVersion(properties);

    if (version < 4) {
      final String compatibilityModeKey = "ZXING_AUTO_FOCUS_COMPATIBILITY_MODE";
      if (properties.containsKey(compatibilityModeKey)) {
        final String compatibilityModeValue = properties.getProperty(compatibilityModeKey);
        // Boolean.valueOf accepts only "true", ignoring case, so any other text counts as false,
        // as does a null value.
        final boolean compatibilityMode = compatibilityModeValue != null ? Boolean.valueOf(compatibilityModeValue) : false;
        if (compatibilityMode) {
          properties.setProperty(AUTO_FOCUS_MODE_KEY, ScanMode.Compatibility.name());
        } else {
          properties.setProperty(AUTO_FOCUS_MODE_KEY, ScanMode.Legacy.name());
        }
        properties.remove(compatibilityModeKey);
      }
    }

    if (version < 6) {
      if (properties.containsKey(REMOVE_SYMBOLOGY_ID_KEY)) {
        final String removeSymbologyIdString = properties.getProperty(REMOVE_SYMBOLOGY_ID_KEY);
        // A missing value defaults to true here, the same default as the storage path, before
        // being inverted.
        final boolean removeSymbologyId = removeSymbologyIdString != null ? Boolean.valueOf(removeSymbologyIdString) : true;
        properties.setProperty(INCLUDE_SYMBOLOGY_ID_KEY, String.valueOf(!removeSymbologyId)); //inverse logic
        properties.remove(REMOVE_SYMBOLOGY_ID_KEY);
      }
      if (properties.containsKey(INVERT_SCAN_KEY)) {
        properties.remove(INVERT_SCAN_KEY);
      }
    }

    if (version < 7) {
      if (properties.containsKey(DETECTION_MODE_KEY)) {
        // Parse from the old key DETECTION_MODE_KEY into the new READ_MODE_KEY
        final String read = properties.getProperty(DETECTION_MODE_KEY);
        final ReadMode mode = (ReadMode) EnumResolver.parseEnum(ReadMode.class, read, ReadMode.STANDARD_AND_INVERTED);
        // Here the key comes first, unlike the store's put methods.
        properties.setProperty(READ_MODE_KEY, mode.name());
        // Remove the old setting
        properties.remove(DETECTION_MODE_KEY);
      }
    }

  }

  @Override
  public final void onImportFinished() {
    final scanner.ZxingPreferences settings = this.settings;

    // The flash flag becomes a FrontLightMode string: ON when enabled, OFF otherwise.
    final String frontLightMode = (settings.isFlashEnabled() ? FrontLightMode.ON : FrontLightMode.OFF).toString();
    final PreferenceStore store = settings.prefStore;
    store.putString(frontLightMode, "preferences_front_light_mode");
    // Beep is the inverse of silent scan, read with the R.bool resource as its default, so a true
    // silent scan means no beep.
    store.setBoolean("preferences_play_beep", !store.getBooleanWithDefault(R.bool.ZXING_SILENT_SCAN, SILENT_SCAN_KEY));
    settings.updateBarcodeSceneMode();
    settings.updateMetering();
    settings.updateExposure();
    final boolean af = settings.isAutoFocus();
    store.putBoolean(af, "preferences_auto_focus");
    settings.updateContinuousFocus();
  }

}
