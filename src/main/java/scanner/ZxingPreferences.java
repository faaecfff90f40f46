/*
 * Connects a camera barcode-scanner settings screen to a PreferenceStore. Getters read scanner
 * settings, using resource defaults when nothing is stored. bindPreferences fills an Android
 * PreferenceScreen from stored values and registers this object as the change listener.
 * onPreferenceChange writes each edit back, mirrors some flags into inverted or related keys, and
 * refreshes summaries and enabled states. Scanner choices come from a process-wide EntryRegistry,
 * which loadScanners creates once, fills from a background loader thread and extends with internal
 * entries; loadScanners must run before getSelectedScanner or bindPreferences, because both read
 * scannerRegistry.
 */
package scanner;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import app.camera.FrontLightMode;
import com.milerio.android.bluescanner.office.R;
import android.os.Build;
import app.scan5.EntryClickListener;
import app.scan5.EntryRegistry;
import app.scan5.LaunchableEntry;
import app.scan5.PreferencesEntry;
import app.scan5.ScanMode;
import com.milerio.zxing.client.android.CameraScannerList;
import loader.AbstractScannerLoader;
import util.DeviceUtils;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.prefs.PreferenceStore;
import app.util.EnumResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class ZxingPreferences
  implements Preference.OnPreferenceChangeListener
{
  public static final Logger logger = LoggerProvider.getLogger("ACME ZxingPreferences");
  /**
   * Lazily created by getInstance; every later call returns this same object, whatever context it
   * passes.
   */
  public static ZxingPreferences instance = null;
  /**
   * Holds the application context of the constructor argument, or null if that argument was null;
   * used for intent creation and for the auto focus mode summary strings.
   */
  public final Context appContext;
  /**
   * This and the other Preference fields are filled by bindPreferences from the screen. They stay
   * null until then, or when the screen lacks the key, and are null-checked wherever
   * onPreferenceChange uses them.
   */
  public Preference autoFocusDelayPref;
  public Preference autoFocusModePref;
  public Preference autoFocusPref;
  public Preference barcodeSceneModePref;
  public Preference continuousFocusPref;
  /**
   * Fixed to true in the constructor, so the scanner list's enabled state in bindPreferences
   * depends on hasScanner alone.
   */
  public final boolean enabledFlag;
  public Preference exposurePref;
  public Preference dataPrefixPref;
  public Preference dataSuffixPref;
  public Preference flashLegacyPref;
  public Preference frontLightPref;
  /**
   * Set by bindPreferences from DeviceUtils.isSupported; decides whether the scanner list is
   * enabled and which summary it shows.
   */
  public boolean hasScanner;
  public Preference includeSymbologyIdPref;
  public Preference listPref;
  public Preference secondListPref;
  public Preference meteringPref;
  public final PreferenceStore prefStore;
  // set while the screen is being filled, so no dialog is shown for the initial scanner value
  public boolean populating = false;
  /**
   * Assigned by loadScanners to the shared EntryRegistry and null until then, so any scanner
   * lookup needs loadScanners to have run first.
   */
  public EntryRegistry scannerRegistry;
  public Preference scannerSetupPref;
  public Preference silentScanPref;

  public ZxingPreferences(Context paramContext, PreferenceStore paramPreferenceStore)
  {
    prefStore = paramPreferenceStore;
    appContext = (paramContext != null ? paramContext.getApplicationContext() : null);
    enabledFlag = true;
    hasScanner = false;
  }

  /**
   * Returns the singleton, building it with a new PreferenceStore over the first caller's context;
   * contexts passed by later callers are ignored.
   */
  public static ZxingPreferences getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new ZxingPreferences(paramContext, new PreferenceStore(paramContext));
    return instance;
  }

  /**
   * Merges the stored 1D and 2D name sets into one list and maps each name to a BarcodeFormat.
   * When both sets are missing or empty, every BarcodeFormat is returned. Otherwise only parseable
   * names count: stored {"QR_CODE", "foo", ""} yields [QR_CODE], and a set holding only unknown
   * names yields an empty list, not all formats. A name present in both sets appears twice.
   */
  public final ArrayList getBarcodeFormats()
  {
    ArrayList storedNames = new ArrayList();
    HashSet oneDimensionalDefaults = new HashSet();
    storedNames.addAll(prefStore.preferences.getStringSet(app.scanner2.ZxingPreferences.BARCODE_1D_LIST_KEY, oneDimensionalDefaults));
    HashSet twoDimensionalDefaults = new HashSet();
    storedNames.addAll(prefStore.preferences.getStringSet(app.scanner2.ZxingPreferences.BARCODE_2D_LIST_KEY, twoDimensionalDefaults));
    ArrayList formats = new ArrayList();
    if (storedNames.size() == 0)
    {
      formats = new ArrayList(Arrays.asList(BarcodeFormat.values()));
    }
    else
    {
      for (int i = 0; i < storedNames.size(); i++)
      {
        String name = (String)storedNames.get(i);
        // Blank entries are skipped before valueOf, which would throw on them anyway.
        if (!TextUtils.isEmpty(name))
          try
          {
            formats.add(BarcodeFormat.valueOf(name));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
            // names that match no format are skipped
          }
      }
    }
    return formats;
  }

  /**
   * Resolves the stored scanner key through scannerRegistry. A missing key, a lookup that throws
   * (logged with the key) or a lookup that returns null falls back to the first registered entry.
   * The result is null only when the registry has no entries yet, for example before the
   * background loader has added any.
   */
  public final LaunchableEntry getSelectedScanner()
  {
    // Uses the stored key, with the ZXING_CAMERA_SCANNER string resource as default.
    String scannerKey = prefStore.getStringDefault(R.string.ZXING_CAMERA_SCANNER, app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
    LaunchableEntry scanner;
    if (scannerKey != null)
    {
      try
      {
        scanner = scannerRegistry.findByKey(scannerKey);
      }
      catch (Throwable localThrowable)
      {
        logger.warnThrowable("Error while creating barcode scanner from %s", localThrowable, new Object[] { scannerKey });
        scanner = null;
      }
    }
    else
    {
      scanner = null;
    }
    // fall back to the first registered scanner
    if (scanner == null)
    {
      EntryRegistry localEntryRegistry = scannerRegistry;
      // Reads the entry list under the registry's monitor, the same lock that loadScanners and
      // bindPreferences hold while they change or read the registry.
      synchronized (localEntryRegistry)
      {
        ArrayList entries = localEntryRegistry.entries;
        scanner = entries.size() != 0 ? (LaunchableEntry)entries.get(0) : null;
      }
    }
    return scanner;
  }

  /**
   * Returns the stored charset name, mapping both an absent value and the literal "DEFAULT" to
   * null, so callers get one value for "no explicit charset".
   */
  public final String getCharset()
  {
    String charset = prefStore.preferences.getString(app.scanner2.ZxingPreferences.DEFAULT_CHARSET_KEY, null);
    if (charset == null || charset.equals("DEFAULT"))
      charset = null;
    return charset;
  }

  /**
   * Creates the shared EntryRegistry once per process. It wires a CameraScannerList.ScannerLoader
   * to the registry as listener, with the SCAN intent action, and runs that loader on its own
   * thread named after its class, so the registry can still be empty when this method returns.
   * Every call then points scannerRegistry at the shared registry and, if asked, adds the internal
   * entries and reloads.
   */
  public final void loadScanners(Context paramContext, boolean addInternalScanners)
  {
    // Only the first call builds the registry; later calls reuse it and start no further loader.
    if (EntryRegistry.instance == null)
    {
      EntryRegistry newRegistry = new EntryRegistry();
      // Names and keys start as null; bindPreferences treats null arrays as an empty list.
      newRegistry.entryMap = new HashMap();
      newRegistry.callback = null;
      newRegistry.entries = new ArrayList();
      newRegistry.names = null;
      newRegistry.keys = null;
      Logger localLogger = AbstractScannerLoader.LOG;
      AbstractScannerLoader localLoader = null;
      try
      {
        // Built by reflection; each of the two failure kinds is logged with the loader's class
        // name.
        localLoader = CameraScannerList.ScannerLoader.class.newInstance();
        localLoader.context = paramContext.getApplicationContext();
        localLoader.listener = newRegistry;
        localLoader.action = null;
      }
      catch (InstantiationException localInstantiationException)
      {
        localLogger.warnThrowable("Internal Error: Class %s cannot be instantiated", localInstantiationException, new Object[] { CameraScannerList.ScannerLoader.class.getCanonicalName() });
      }
      catch (IllegalAccessException localIllegalAccessException)
      {
        localLogger.warnThrowable("Internal Error: Class %s is not accessible", localIllegalAccessException, new Object[] { CameraScannerList.ScannerLoader.class.getCanonicalName() });
      }
      AbstractScannerLoader scannerLoader = (CameraScannerList.ScannerLoader)localLoader;
      // Overrides the null action set above, so the loader runs with the SCAN action.
      scannerLoader.action = "com.google.zxing.client.android.SCAN";
      new Thread(scannerLoader, scannerLoader.getClass().getCanonicalName()).start();
      // The registry is published only after the loader thread has started, and the loader already
      // holds it as its listener.
      EntryRegistry.instance = newRegistry;
    }
    EntryRegistry localEntryRegistry = EntryRegistry.instance;
    scannerRegistry = localEntryRegistry;
    // Done under the registry lock, so the map updates and reload cannot interleave with readers
    // that take the same lock.
    if (addInternalScanners)
      synchronized (localEntryRegistry)
      {
        PreferencesEntry localPreferencesEntry;
        // Below API level 8 only the landscape internal entry is added; from level 8 up, entries
        // built with "$landscape", "$portrait" and "$system" are added. Each is put into entryMap
        // under its own key, so an entry with the same key replaces the earlier one instead of
        // adding a duplicate.
        if (Build.VERSION.SDK_INT < 8)
        {
          localPreferencesEntry = new PreferencesEntry(R.string.zxing_preferences_camera_scanner_internal, paramContext, "$landscape");
          localEntryRegistry.entryMap.put(localPreferencesEntry.key, localPreferencesEntry);
        }
        else
        {
          localPreferencesEntry = new PreferencesEntry(R.string.zxing_preferences_camera_scanner_internal_landscape, paramContext, "$landscape");
          localEntryRegistry.entryMap.put(localPreferencesEntry.key, localPreferencesEntry);
          localPreferencesEntry = new PreferencesEntry(R.string.zxing_preferences_camera_scanner_internal_portrait, paramContext, "$portrait");
          localEntryRegistry.entryMap.put(localPreferencesEntry.key, localPreferencesEntry);
          localPreferencesEntry = new PreferencesEntry(R.string.zxing_preferences_camera_scanner_internal_system, paramContext, "$system");
          localEntryRegistry.entryMap.put(localPreferencesEntry.key, localPreferencesEntry);
        }
        // Called once, after all puts and inside the same lock.
        localEntryRegistry.reload();
      }
  }

  /**
   * Auto focus defaults to true when nothing is stored; unlike the other flag getters, its default
   * is a literal rather than a resource.
   */
  public final boolean isAutoFocus()
  {
    PreferenceStore localPreferenceStore = prefStore;
    Boolean localBoolean = Boolean.TRUE;
    return localPreferenceStore.getBoolean(app.scanner2.ZxingPreferences.AUTO_FOCUS_ENABLED_KEY, localBoolean);
  }

  /**
   * This and the next two getters read their flag with the matching boolean resource as the
   * default.
   */
  public final boolean isContinuousFocus()
  {
    return prefStore.getBooleanDefault(R.bool.ZXING_CONTINUOUS_FOCUS, app.scanner2.ZxingPreferences.CONTINUOUS_FOCUS_KEY);
  }

  public final boolean isFlashEnabled()
  {
    return prefStore.getBooleanDefault(R.bool.ZXING_FLASH_ENABLED, app.scanner2.ZxingPreferences.FLASH_ENABLED_KEY);
  }

  public final boolean isMetering()
  {
    return prefStore.getBooleanDefault(R.bool.ZXING_METERING, app.scanner2.ZxingPreferences.METERING_KEY);
  }

  /**
   * Enables the preference only if the entry exists, can build an intent for appContext, and also
   * passes DeviceUtils.isSupported when the boolean argument is true. For example, a valid entry
   * on an unsupported device is enabled when called from onPreferenceChange (false) but disabled
   * when called from bindPreferences (true). A null preference is ignored.
   */
  public final void updateEnabledState(Preference paramPreference, LaunchableEntry paramLaunchableEntry, boolean paramBoolean)
  {
    if (paramPreference != null)
      paramPreference.setEnabled((paramLaunchableEntry != null) && (paramLaunchableEntry.createIntent(appContext) != null) && ((!paramBoolean) || (DeviceUtils.isSupported(paramPreference.getContext()))));
  }

  /**
   * Stores the flash flag. Only when putBoolean returns true does it rewrite
   * "preferences_front_light_mode" as FrontLightMode ON or OFF, taken from the value read back, so
   * that the two keys agree.
   */
  public final void updateFrontLightMode(boolean paramBoolean)
  {
    if (prefStore.putBoolean(Boolean.valueOf(paramBoolean), app.scanner2.ZxingPreferences.FLASH_ENABLED_KEY))
      prefStore.putString((isFlashEnabled() ? FrontLightMode.ON : FrontLightMode.OFF).toString(), "preferences_front_light_mode");
  }

  /**
   * Fills each known preference on the screen from the store, registers this object as its change
   * listener and caches it in a field. The camera scanner list is handled near the end because its
   * onPreferenceChange call enables or disables the preferences cached before it. populating stays
   * true for the whole method, so that call shows no dialog.
   */
  public final void bindPreferences(PreferenceScreen preferenceScreen)
  {
    Context localContext = preferenceScreen.getContext();
    int j;
    populating = true;
    String str = app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY;
    // j records whether the screen has the scanner list. Dependencies on its key are set only in
    // that case, because Android's setDependency throws for a key the hierarchy lacks.
    if(preferenceScreen.findPreference(str) != null)
      j = 1;
    else
      j = 0;
    hasScanner = DeviceUtils.isSupported(localContext);
    Preference localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.AUTO_FOCUS_ENABLED_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(str);
      ((CheckBoxPreference)localPreference).setChecked(isAutoFocus());
    }
    autoFocusPref = localPreference;
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.AUTO_FOCUS_MODE_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
      if(j != 0)
        localPreference.setDependency(str);
    autoFocusModePref = localPreference;
    str = app.scanner2.ZxingPreferences.AUTO_FOCUS_DELAY_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      autoFocusDelayPref = localPreference;
      // The summary shows the stored delay, with the integer resource as the default.
      localPreference.setSummary(localContext.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { prefStore.getLongDefault(R.integer.ZXING_AUTO_FOCUS_DELAY, str) }));
    }
    String str2 = app.scanner2.ZxingPreferences.BATCH_ENABLED_KEY;
    // Batch enabled gets no change listener here; it serves as the dependency key for the batch
    // pause preference below.
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.BATCH_ENABLED_KEY);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(prefStore.getBooleanDefault(R.bool.ZXING_BATCH_ENABLED, str2));
    }
    str = app.scanner2.ZxingPreferences.BATCH_PAUSE_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      // Depends on batch enabled whether or not the scanner list exists.
      localPreference.setDependency(str2);
      Long batchPause = prefStore.getLongDefault(R.integer.ZXING_BATCH_PAUSE, str);
      ((EditTextPreference)localPreference).setText(String.valueOf(batchPause.longValue()));
      // Passes the Long through onPreferenceChange only to set the batch pause summary; that
      // branch stores nothing.
      onPreferenceChange(localPreference, batchPause);
    }
    // The 1D and 2D format lists get only a listener and a dependency; their values are left as
    // the screen holds them.
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.BARCODE_1D_LIST_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
    listPref = localPreference;
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.BARCODE_2D_LIST_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
    secondListPref = localPreference;
    str = app.scanner2.ZxingPreferences.FLASH_ENABLED_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(isFlashEnabled());
    }
    frontLightPref = localPreference;
    str = app.scanner2.ZxingPreferences.FLASH_LEGACY_MODE_KEY;
    // The legacy flash checkbox shows its stored value; later, flash changes in onPreferenceChange
    // tie its enabled state to the flash value.
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(prefStore.getBooleanDefault(R.bool.ZXING_FLASH_LEGACY_MODE, str));
    }
    flashLegacyPref = localPreference;
    str = app.scanner2.ZxingPreferences.SILENT_SCAN_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(prefStore.getBooleanDefault(R.bool.ZXING_SILENT_SCAN, str));
    }
    silentScanPref = localPreference;
    str = app.scanner2.ZxingPreferences.BARCODE_SCENE_MODE_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(prefStore.getBooleanDefault(R.bool.ZXING_BARCODE_SCENE_MODE, str));
    }
    barcodeSceneModePref = localPreference;
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.METERING_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if (j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(isMetering());
    }
    meteringPref = localPreference;
    str = app.scanner2.ZxingPreferences.EXPOSURE_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if (j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(prefStore.getBooleanDefault(R.bool.ZXING_EXPOSURE, str));
    }
    exposurePref = localPreference;
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.CONTINUOUS_FOCUS_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(isContinuousFocus());
    }
    continuousFocusPref = localPreference;
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.DEFAULT_CHARSET_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if (localPreference != null)
    {
      // Selects the list index whose entry value equals the stored charset, and index 0 when
      // nothing matches or getCharset returns null. Setting str to null on a match ends the loop
      // through its own condition. So a stored value equal to the third entry value gives index 2,
      // and no later entries are compared.
      int selectedIndex = 0;
      String[] arrayOfString = localContext.getResources().getStringArray(R.array.zxing_preferences_charset_entryValues);
      str = getCharset();
      for (int i = 0; (str != null) && (i < arrayOfString.length); i++)
      {
        if(arrayOfString[i].equals(str))
        {
          str = null;
          selectedIndex = i;
        }
      }
      ((ListPreference)localPreference).setValueIndex(selectedIndex);
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
    }
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.INCLUDE_SYMBOLOGY_ID_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((CheckBoxPreference)localPreference).setChecked(prefStore.getBooleanDefault(R.bool.ZXING_INCLUDE_SYMBOLOGY_ID,app.scanner2.ZxingPreferences.INCLUDE_SYMBOLOGY_ID_KEY));
    }
    includeSymbologyIdPref = localPreference;
    str= app.scanner2.ZxingPreferences.DATA_PREFIX_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((EditTextPreference)localPreference).setText(prefStore.getStringDefault(R.string.ZXING_DATA_PREFIX, str));
      // The text field and the summary each read the stored prefix separately, with the same
      // default; the suffix below works the same way.
      localPreference.setSummary(localContext.getString(R.string.zxing_preferences_data_prefix_summary, new Object[] { prefStore.getStringDefault(R.string.ZXING_DATA_PREFIX, str) }));
    }
    dataPrefixPref = localPreference;
    str = app.scanner2.ZxingPreferences.DATA_SUFFIX_KEY;
    localPreference = preferenceScreen.findPreference(str);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      if(j != 0)
        localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      ((EditTextPreference)localPreference).setText(prefStore.getStringDefault(R.string.ZXING_DATA_SUFFIX, str));
      localPreference.setSummary(localContext.getString(R.string.zxing_preferences_data_suffix_summary, new Object[] { prefStore.getStringDefault(R.string.ZXING_DATA_SUFFIX, str) }));
    }
    dataSuffixPref = localPreference;
    // Declared outside the block so the advanced setup entry below can use it. It stays null when
    // the screen has no scanner list, which leaves that entry disabled.
    LaunchableEntry scanner = null;
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
    if(localPreference != null)
      localPreference.setOnPreferenceChangeListener(this);
    if(localPreference != null)
    {
      ListPreference listPreference = (ListPreference)localPreference;
      EntryRegistry localEntryRegistry = scannerRegistry;
      // Names and keys are read under the registry lock. If either array is null, both are
      // replaced with empty arrays, so labels and values keep the same length.
      synchronized(localEntryRegistry)
      {
        Log.i("DADE", "populate list preferences => " + localEntryRegistry.entries);
        boolean refresh = false;
        String[] keys= localEntryRegistry.keys;
        if(keys != null && localEntryRegistry.names != null)
          refresh = true;
        String[] names = refresh ? localEntryRegistry.names : new String[0];
        keys= refresh ? keys : new String[0];
        listPreference.setEntries(names);
        listPreference.setEntryValues(keys);
      }
      // Picks the stored scanner, or else the first registered one, then runs onPreferenceChange
      // with its key so the cached preferences are enabled or disabled by the scanner's
      // availability. A null key makes that call return false, and the cascade is skipped.
      scanner = getSelectedScanner();
      str=null;
      if(scanner != null)
      {
        str=scanner.getKey();
      }
      listPreference.setValue(str);
      onPreferenceChange(localPreference, str);
      // Runs after onPreferenceChange, so this enabled state and summary replace the ones it set;
      // the list itself is enabled only on supported devices.
      localPreference.setEnabled(hasScanner && enabledFlag);
      if(!hasScanner)
        localPreference.setSummary(R.string.zxing_preferences_camera_scanner_summary_no_scanner);
      else
        localPreference.setSummary(R.string.zxing_preferences_camera_scanner_summary);
    }
    localPreference = preferenceScreen.findPreference(app.scanner2.ZxingPreferences.CAMERA_SCANNER_ADVANCED_KEY);
    if(localPreference != null)
    {
      // The advanced setup entry opens through EntryClickListener. Here it is enabled only if the
      // chosen scanner can build an intent and the device is supported.
      localPreference.setOnPreferenceClickListener(new EntryClickListener(this, localContext));
      localPreference.setDependency(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY);
      updateEnabledState(localPreference, scanner, true);
      scannerSetupPref = localPreference;
    }
    // Cleared last, so a later user pick of an unavailable scanner does show the dialog.
    populating = false;
  }

  /**
   * Writes the inverse of the scene mode flag to "preferences_disable_barcode_scene_mode", then
   * logs the value read back.
   */
  public final void updateBarcodeSceneMode()
  {
    PreferenceStore localPreferenceStore = prefStore;
    if(prefStore.getBooleanDefault(R.bool.ZXING_BARCODE_SCENE_MODE, app.scanner2.ZxingPreferences.BARCODE_SCENE_MODE_KEY) != true)
    {
      localPreferenceStore.setBoolean("preferences_disable_barcode_scene_mode", true);
    } else {
      localPreferenceStore.setBoolean("preferences_disable_barcode_scene_mode", false);
    }
    logger.notice("***** updateBarcodeSceneMode_ToZxing: %s -> %s", new Object[] { "preferences_disable_barcode_scene_mode", Boolean.valueOf(localPreferenceStore.preferences.getBoolean("preferences_disable_barcode_scene_mode", true)) });
  }

  /**
   * Mirrors continuous focus inversely: a false flag stores disable true, and a true flag stores
   * disable false.
   */
  public final void updateContinuousFocus()
  {
    PreferenceStore localPreferenceStore = prefStore;
    if(isContinuousFocus() != true)
    {
      localPreferenceStore.setBoolean("preferences_disable_continuous_focus", true);
    } else {
      localPreferenceStore.setBoolean("preferences_disable_continuous_focus", false);
    }
    logger.notice("***** updateContinuousFocus_ToZxing: %s -> %s", new Object[] { "preferences_disable_continuous_focus", Boolean.valueOf(localPreferenceStore.preferences.getBoolean("preferences_disable_continuous_focus", true)) });
  }

  /**
   * Same inverse mirroring, for exposure into "preferences_disable_exposure".
   */
  public final void updateExposure()
  {
    PreferenceStore localPreferenceStore = prefStore;
    if(prefStore.getBooleanDefault(R.bool.ZXING_EXPOSURE, app.scanner2.ZxingPreferences.EXPOSURE_KEY) != true)
    {
      localPreferenceStore.setBoolean("preferences_disable_exposure", true);
    } else {
      localPreferenceStore.setBoolean("preferences_disable_exposure", false);
    }
    logger.notice("***** updateExposure_ToZxing: %s -> %s", new Object[] { "preferences_disable_exposure", Boolean.valueOf(localPreferenceStore.preferences.getBoolean("preferences_disable_exposure", true)) });
  }

  /**
   * Dispatches on the preference key. Returning true lets Android keep the new value in the
   * preference; returning false rejects it, which happens only for a null preference or a scanner
   * key the registry cannot resolve. The branches for scene mode, metering, exposure, continuous
   * focus, symbology id, prefix and suffix reach the final return true, as do unknown keys.
   */
  @Override
  public final boolean onPreferenceChange(Preference paramPreference, Object paramObject)
  {
    if(paramPreference == null)
      return false;
    Context localContext = paramPreference.getContext();
    String key = paramPreference.getKey();
    if(key.equals(app.scanner2.ZxingPreferences.AUTO_FOCUS_ENABLED_KEY))
    {
      Boolean value = (Boolean)paramObject;
      // The mirror key "preferences_auto_focus" is rewritten only when putBoolean returns true,
      // from the value read back.
      if (prefStore.putBoolean(value, app.scanner2.ZxingPreferences.AUTO_FOCUS_ENABLED_KEY))
        prefStore.putBoolean(isAutoFocus(), "preferences_auto_focus");
      // The delay is editable only with auto focus on and continuous focus off; auto focus true
      // with continuous focus true disables it.
      setAutoFocusDelayEnabled(value, isContinuousFocus());
    } else {
      if(key.equals(app.scanner2.ZxingPreferences.AUTO_FOCUS_MODE_KEY))
      {
        if(autoFocusModePref != null)
          updateAutoFocusModeSummary(EnumResolver.parseEnum(ScanMode.class, (String)paramObject, ScanMode.Normal));
        return true;
      }
      if(key.equals(app.scanner2.ZxingPreferences.AUTO_FOCUS_DELAY_KEY))
      {
        if (autoFocusDelayPref != null)
        {
          try
          {
            // Empty delay text is shown as 0; a non-String value fails the cast with
            // ClassCastException and is shown as given.
            if(((String)paramObject).length() == 0)
              autoFocusDelayPref.setSummary(localContext.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { "0" }));
            else
              autoFocusDelayPref.setSummary(localContext.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { paramObject }));
          }
          catch(ClassCastException localClassCastException)
          {
            autoFocusDelayPref.setSummary(localContext.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { paramObject }));
          }
        }
        return true;
      }
      if(key.equals(app.scanner2.ZxingPreferences.BATCH_PAUSE_KEY))
      {
        try
        {
          // Formats the summary with the raw value: the String from the editor, or the Long passed
          // by bindPreferences. A ClassCastException falls back to showing 1000.
          String summary = localContext.getString(R.string.zxing_preferences_batch_pause_summary, new Object[] { paramObject });
          paramPreference.setSummary(summary);
          return true;
        }
        catch(ClassCastException localClassCastException)
        {
          String summary = localContext.getString(R.string.zxing_preferences_batch_pause_summary, new Object[] { "1000" });
          paramPreference.setSummary(summary);
          return true;
        }
      }
      if(key.equals(app.scanner2.ZxingPreferences.FLASH_ENABLED_KEY))
      {
        Boolean value = (Boolean)paramObject;
        // Stores flash and front light mode, then allows the legacy flash option only while flash
        // is on.
        updateFrontLightMode(value.booleanValue());
        if(flashLegacyPref != null)
          flashLegacyPref.setEnabled(value.booleanValue());
        return true;
      }
      if(key.equals(app.scanner2.ZxingPreferences.SILENT_SCAN_KEY))
      {
        Boolean value = (Boolean)paramObject;
        if (prefStore.putBoolean(value, app.scanner2.ZxingPreferences.SILENT_SCAN_KEY))
          prefStore.setBoolean("preferences_play_beep", true != prefStore.getBooleanDefault(R.bool.ZXING_SILENT_SCAN, app.scanner2.ZxingPreferences.SILENT_SCAN_KEY));
        return true;
      }
      if(key.equals(app.scanner2.ZxingPreferences.ORIENTATION_KEY))
      {
        // Stored directly; no preference field is cached for orientation.
        prefStore.putString((String)paramObject, app.scanner2.ZxingPreferences.ORIENTATION_KEY);
        return true;
      }
      if(key.equals(app.scanner2.ZxingPreferences.BARCODE_SCENE_MODE_KEY))
      {
        Boolean value = (Boolean)paramObject;
        // For scene mode, metering, exposure and continuous focus, the store and its inverse
        // mirror update only when putBoolean returns true.
        if (prefStore.putBoolean(value, app.scanner2.ZxingPreferences.BARCODE_SCENE_MODE_KEY))
        {
          updateBarcodeSceneMode();
        }
      } else {

      if(key.equals(app.scanner2.ZxingPreferences.METERING_KEY))
      {
        Boolean value = (Boolean)paramObject;
        if (prefStore.putBoolean(value, app.scanner2.ZxingPreferences.METERING_KEY))
        {
          updateMetering();
        }
      } else {

      if(key.equals(app.scanner2.ZxingPreferences.EXPOSURE_KEY))
      {
        Boolean value = (Boolean)paramObject;
        if (prefStore.putBoolean(value, app.scanner2.ZxingPreferences.EXPOSURE_KEY))
        {
          updateExposure();
        }
      } else {

      if(key.equals(app.scanner2.ZxingPreferences.CONTINUOUS_FOCUS_KEY))
      {
        Boolean value = (Boolean)paramObject;
        if (prefStore.putBoolean(value, app.scanner2.ZxingPreferences.CONTINUOUS_FOCUS_KEY))
        {
          updateContinuousFocus();
        }
        // Recomputed even when putBoolean returns false, using the stored auto focus flag and the
        // new continuous value.
        setAutoFocusDelayEnabled(isAutoFocus(), value);
      } else {

      if(key.equals(app.scanner2.ZxingPreferences.INCLUDE_SYMBOLOGY_ID_KEY))
      {
        Boolean value = (Boolean)paramObject;
        // Stored without any mirror key.
        prefStore.putBoolean(value, app.scanner2.ZxingPreferences.INCLUDE_SYMBOLOGY_ID_KEY);
      } else {

      if(key.equals(app.scanner2.ZxingPreferences.DATA_PREFIX_KEY))
      {
        // Stores the text and refreshes the summary with it; the suffix branch below does the
        // same.
        prefStore.putString((String)paramObject, app.scanner2.ZxingPreferences.DATA_PREFIX_KEY);
        paramPreference.setSummary(localContext.getString(R.string.zxing_preferences_data_prefix_summary, new Object[] { paramObject }));
      } else {

      if(key.equals(app.scanner2.ZxingPreferences.DATA_SUFFIX_KEY))
      {
        prefStore.putString((String)paramObject, app.scanner2.ZxingPreferences.DATA_SUFFIX_KEY);
        paramPreference.setSummary(localContext.getString(R.string.zxing_preferences_data_suffix_summary, new Object[] { paramObject }));
      } else {
      if(key.equals(app.scanner2.ZxingPreferences.CAMERA_SCANNER_KEY))
      {
        // The value is the selected key. It is looked up in the registry, and a null or unknown
        // key rejects the change.
        LaunchableEntry localLaunchableEntry = paramObject != null ? scannerRegistry.findByKey(paramObject.toString()) : null;
        if(localLaunchableEntry == null)
          return false;
        boolean bool = localLaunchableEntry.isAvailable();
        // The dialog appears only when a user picks an unavailable scanner, never while
        // bindPreferences is populating.
        if((!populating) && (!bool))
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(localContext);
          localBuilder.setTitle(R.string.zxing_preferences_external_scanner_selected_dialog_title);
          localBuilder.setMessage(R.string.zxing_preferences_external_scanner_selected_dialog_message);
          localBuilder.setPositiveButton(R.string.zxing_preferences_external_scanner_selected_dialog_ok, null);
          localBuilder.show();
        }
        // Every cached scanner setting follows the chosen scanner's availability. The auto focus
        // delay is not in this list, so it keeps the state that setAutoFocusDelayEnabled gave it.
        if(autoFocusPref != null)
          autoFocusPref.setEnabled(bool);
        if(autoFocusModePref != null)
          autoFocusModePref.setEnabled(bool);
        if(listPref != null)
          listPref.setEnabled(bool);
        if(secondListPref != null)
          secondListPref.setEnabled(bool);
        if(frontLightPref != null)
          frontLightPref.setEnabled(bool);
        if(flashLegacyPref != null)
          flashLegacyPref.setEnabled(bool);
        if(silentScanPref != null)
          silentScanPref.setEnabled(bool);
        if(barcodeSceneModePref != null)
          barcodeSceneModePref.setEnabled(bool);
        if(meteringPref != null)
          meteringPref.setEnabled(bool);
        if(exposurePref != null)
          exposurePref.setEnabled(bool);
        if(continuousFocusPref != null)
          continuousFocusPref.setEnabled(bool);
        if(includeSymbologyIdPref != null)
          includeSymbologyIdPref.setEnabled(bool);
        if(dataPrefixPref != null)
          dataPrefixPref.setEnabled(bool);
        if(dataSuffixPref != null)
          dataSuffixPref.setEnabled(bool);
        // The summary names the chosen scanner, and advanced setup is re-evaluated without the
        // device-support check.
        paramPreference.setSummary(localContext.getString(R.string.zxing_preferences_camera_scanner_summary, new Object[] { localLaunchableEntry.getName() }));
        updateEnabledState(scannerSetupPref, localLaunchableEntry, false);
        return true;
      }
      }
      }
      }
      }
      }
      }
      }
    }
    return true;
  }

  /**
   * Enabled only for autoFocus true with continuousFocus false; the other three combinations
   * disable the delay. Does nothing before the delay preference is cached.
   */
  public final void setAutoFocusDelayEnabled(boolean autoFocus, boolean continuousFocus)
  {
    if (autoFocusDelayPref != null)
      autoFocusDelayPref.setEnabled(autoFocus && !continuousFocus);
  }

  /**
   * Same inverse mirroring, for metering into "preferences_disable_metering".
   */
  public final void updateMetering()
  {
    PreferenceStore localPreferenceStore = prefStore;
    if(isMetering() != true)
    {
      localPreferenceStore.setBoolean("preferences_disable_metering", true);
    } else {
      localPreferenceStore.setBoolean("preferences_disable_metering", false);
    }
    logger.notice("***** updateMetering_ToZxing: %s -> %s", new Object[] { "preferences_disable_metering", Boolean.valueOf(localPreferenceStore.preferences.getBoolean("preferences_disable_metering", true)) });
  }

  /**
   * Maps the mode's ordinal to a summary string: 0 normal, 1 legacy, 2 compatible, and "---" for
   * any further constant. Does nothing before bindPreferences has cached the mode preference.
   */
  public final void updateAutoFocusModeSummary(ScanMode scanMode)
  {
    if(autoFocusModePref != null)
    {
      String modeName;
      // ordinals follow the declaration order of ScanMode
      switch(scanMode.ordinal())
      {
        case 0: modeName = appContext.getString(R.string.zxing_preferences_autofocus_mode_summary_normal); break;
        case 1: modeName = appContext.getString(R.string.zxing_preferences_autofocus_mode_summary_legacy); break;
        case 2: modeName = appContext.getString(R.string.zxing_preferences_autofocus_mode_summary_compatible);break;
        default :modeName = "---"; break;
      }
      autoFocusModePref.setSummary(modeName);
    }
  }
}
