/*
 * Defines the key names for the scanner app's settings, builds the default preference schema, and
 * upgrades settings written by older app versions. createDefaults registers each key with its data
 * type, any default, and the preference screen resources, and declares the filter at version 403.
 * migrateStorage applies a chain of version-gated renames and value changes to the live preference
 * store, and migrateFile applies the same chain to a Properties file. Each block runs when the
 * recorded version is below its threshold, so an old setting passes through every later step in
 * order. Both methods record the version they found in the static migrationVersion, which
 * StdIoMigration reads afterwards.
 */
package app.config;

import android.content.SharedPreferences;
import android.os.Build;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

import app.bluetooth.StdIoSettingsHandler;
import app.hardware.ScanType;
import app.hardware.ScannerType;
import app.prefs.DataType;
import app.prefs.PreferenceException;
import app.prefs.PreferencesFilterBase;
import app.prefs.PreferenceStore;

import java.util.Properties;

/**
 * Class get/put scanner preferences
 */
public final class ScannerPreferences extends PreferencesFilterBase
{
	/**
	 * Version found by the most recent call to migrateStorage or migrateFile, captured before any
	 * step runs; -1 means neither has run in this process. StdIoMigration reads this value instead
	 * of re-reading the version key, so that class depends on one of these migrations having run
	 * first.
	 */
	public static int migrationVersion = -1;
	
	/**
	 * Arguments pass straight to the base class; createDefaults supplies "BLUESCANNER", 403 and
	 * the VERSION key for the three parameters.
	 */
	public ScannerPreferences(String resourcesPreference, int numDeviceCount, String numDevicesKey)
	{
		super(resourcesPreference, numDeviceCount, numDevicesKey);
	}
	
	// General
	public static final String VERSION     = join("BLUESCANNER", "VERSION");
	
	// Scan
	public static final String SCAN_DEVICE_1            = join("BLUESCANNER", "SCAN_DEVICE_1");
	
	public static final String GLOBAL_SCAN_KEY          = join("BLUESCANNER", "GLOBAL_SCAN_KEY");
		
	public static final String BATCH_SCAN_DETAIL        = join("BLUESCANNER", "BATCH_SCAN_DETAIL");
	public static final String BATCH_SCAN_ENABLED       = join("BLUESCANNER", "BATCH_SCAN_ENABLED");
	public static final String BATCH_SCAN_PAUSE         = join("BLUESCANNER", "BATCH_SCAN_PAUSE");
	public static final String AVOID_DUPLICATE_SCANS    = join("BLUESCANNER", "AVOID_DUPLICATE_SCANS");
	
	public static final String BARCODE_SCANNER          = join("BLUESCANNER", "BARCODE_SCANNER");
		
	// OCR / NFC Scanner
	
	public static final String SCAN_DEVICE_MLKIT_OCR_DETAIL       = join("BLUESCANNER", "SCAN_DEVICE_MLKIT_OCR_DETAIL");	
	public static final String SCAN_DEVICE_NFC_DETAIL             = join("BLUESCANNER", "SCAN_DEVICE_NFC_DETAIL");
	
	// External Scanneer
	public static final String SCAN_DEVICE_EXTERNAL_DETAIL = join("BLUESCANNER", "SCAN_DEVICE_EXTERNAL_DETAIL");

	// Mobile HW Integrators
	
	public static final String SCAN_DEVICE_HARDWARE_DETAIL            = join("BLUESCANNER", "SCAN_DEVICE_HARDWARE_DETAIL");
	
	// Datalogic
	public static final String HW_DATALOGIC_GET_SCAN_IMAGE            = join("BLUESCANNER", "HW_DATALOGIC_GET_SCAN_IMAGE");
	
	// Unitech
	public static final String HW_UNITECH_PA700_SCAN_DURATION         = join("BLUESCANNER", "HW_UNITECH_PA700_SCAN_DURATION");
	public static final String HW_UNITECH_PA700_ENABLE_SCAN_SERVICE   = join("BLUESCANNER", "HW_UNITECH_PA700_ENABLE_SCAN_SERVICE");
	
	// Urovo
	public static final String HW_UROVO_SOUND_ON_GOOD_SCAN            = join("BLUESCANNER", "HW_UROVO_SOUND_ON_GOOD_SCAN");
	public static final String HW_UROVO_VIBRATE_ON_GOOD_SCAN          = join("BLUESCANNER", "HW_UROVO_VIBRATE_ON_GOOD_SCAN");
	
	public static final String HW_UROVO_GET_SCAN_IMAGE                = join("BLUESCANNER", "HW_UROVO_GET_SCAN_IMAGE");
	
	// ZEBRA DataWedge
	public static final String HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE = join("BLUESCANNER", "HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE");
	public static final String HW_ZEBRA_DATAWEDGE_OPEN_PROFILES          = join("BLUESCANNER", "HW_ZEBRA_DATAWEDGE_OPEN_PROFILES");	
	
	// Form
	public static final String INPUTFORMS_DETAIL                      = join("BLUESCANNER", "INPUTFORMS_DETAIL");
	
	public static final String INPUTFORM_TYPE                         = join("BLUESCANNER", "INPUTFORM_TYPE");
	public static final String INPUTFORM_NAME                         = join("BLUESCANNER", "INPUTFORM_NAME");
	
	public static final String INPUTFORM_STYLE_LEFTHANDED             = join("BLUESCANNER", "INPUTFORM_STYLE_LEFTHANDED");
	
	public static final String INPUTFORM_STYLE_SENDBUTTON             = join("BLUESCANNER", "INPUTFORM_STYLE_SENDBUTTON");
	
	public static final String INPUTFORM_KEYCODE_SEND                 = join("BLUESCANNER", "INPUTFORM_KEYCODE_SEND");
	
	// Legacy INPUTFORM Migration:  Import State / Notification
	public static final String INPUTFORM_LEGACY_IMPORT_STATE          = join("BLUESCANNER", "INPUTFORM_LEGACY_IMPORT_STATE");
	public static final String INPUTFORM_LEGACY_IMPORT_NOTIFIED       = join("BLUESCANNER", "INPUTFORM_LEGACY_IMPORT_NOTIFIED");
	
	// History
	public static final String HISTORY_DETAIL                         = join("BLUESCANNER", "HISTORY_DETAIL");
	public static final String MAX_LOG_SIZE                           = join("BLUESCANNER", "MAX_LOG_SIZE");
	public static final String HISTORY_ACTIVITY                       = join("BLUESCANNER", "HISTORY_ACTIVITY");
	public static final String HISTORY_SIZE                           = join("BLUESCANNER", "HISTORY_SIZE");
	
	public static final String HISTORY_CLEAR_ALL                      = join("BLUESCANNER", "HISTORY_CLEAR_ALL");
	public static final String HISTORY_CLEAR_FEEDBACK                 = join("BLUESCANNER", "HISTORY_CLEAR_FEEDBACK");
	public static final String HISTORY_MAX_UNSENT                     = join("BLUESCANNER", "HISTORY_MAX_UNSENT");
	public static final String SEND_ERRORS_MAX                        = join("BLUESCANNER", "SEND_ERRORS_MAX"); 
	public static final String OFFLINE_RETRY_INTERVAL                 = join("BLUESCANNER", "OFFLINE_RETRY_INTERVAL"); 
	
	public static final String HISTORY_RESPONSE_TIMEOUT              = join("BLUESCANNER", "HISTORY_RESPONSE_TIMEOUT"); 	
	public static final String HISTORY_RESPONSE_REQUIRED             = join("BLUESCANNER", "HISTORY_RESPONSE_REQUIRED"); 
	
	// CSV Export
	public static final String HISTORY_EXPORT_CSV_DETAIL              = join("BLUESCANNER", "HISTORY_EXPORT_CSV_DETAIL");  
	public static final String HISTORY_EXPORT_CSV_FIELD_SEPARATOR     = join("BLUESCANNER", "HISTORY_EXPORT_CSV_FIELD_SEPARATOR");
	public static final String HISTORY_EXPORT_CSV_TEXT_QUALIFIER      = join("BLUESCANNER", "HISTORY_EXPORT_CSV_TEXT_QUALIFIER");
	public static final String HISTORY_EXPORT_CSV_FILE_EXTENSION      = join("BLUESCANNER", "HISTORY_EXPORT_CSV_FILE_EXTENSION");                         

	// Display / Response
	public static final String RESPONSE_DETAIL           = join("BLUESCANNER", "RESPONSE_DETAIL");
	public static final String SHOW_RESPONSE             = join("BLUESCANNER", "SHOW_RESPONSE");
	public static final String SHOW_RESPONSE_SELECT      = join("BLUESCANNER", "SHOW_RESPONSE_SELECT");
	public static final String RESPONSE_CUSTOM_DISPLAY   = join("BLUESCANNER", "RESPONSE_CUSTOM_DISPLAY");
		
	public static final String HISTORY_RESPONSE_NOT_AFTER_S = join("BLUESCANNER", "HISTORY_RESPONSE_NOT_AFTER_S");
	public static final String DISALLOW_CLOSE_FOR_S         = join("BLUESCANNER", "DISALLOW_CLOSE_FOR_S");  
	public static final String SHOW_RESPONSE_FOR_S          = join("BLUESCANNER", "SHOW_RESPONSE_FOR_S");
	
	public static final String HISTORY_RESPONSE_CHARSET   = join("BLUESCANNER", "HISTORY_RESPONSE_CHARSET");
	
	// Feedback
	public static final String STANDBY_ENABLED           = join("BLUESCANNER", "STANDBY_ENABLED");
	public static final String MANUAL_INPUT_ENABLED      = join("BLUESCANNER", "MANUAL_INPUT_ENABLED");
	
	// Feedback Rule Sets
	public static final String FEEDBACK_SUCCESS          = join("BLUESCANNER", "FEEDBACK_SUCCESS");
	public static final String FEEDBACK_FAILURE          = join("BLUESCANNER", "FEEDBACK_FAILURE");
	public static final String FEEDBACK_WARNING          = join("BLUESCANNER", "FEEDBACK_WARNING");
	
	public static final String ERROR_FEEDBACK_ENABLED    = join("BLUESCANNER", "ERROR_FEEDBACK_ENABLED");
	
	// Connection(s) / Mode
	public static final String DISPLAY_NAME              = join("BLUESCANNER", "DISPLAY_NAME");
	public static final String USE_CONNECTION            = join("BLUESCANNER", "USE_CONNECTION");
	public static final String ASK_FOR_SETTINGS          = join("BLUESCANNER", "ASK_FOR_SETTINGS");
	/**
	 * Key of the first device slot, built by StdIoSettingsHandler; StdIoMigration reads and writes
	 * that slot's JSON settings under the same deviceKey(0).
	 */
	public static final String PREFIX_BASE               = StdIoSettingsHandler.deviceKey(0);
	/**
	 * Type entry of the first slot, formed by appending ".TYPE" to the slot key.
	 */
	public static final String TYPE_KEY                  = PREFIX_BASE + ".TYPE";
	
	// StdIO
	public static final String HOST_PORT                 = join("BLUESCANNER", "HOST_PORT");
	public static final String CONNECTIONS               = join("BLUESCANNER", "CONNECTIONS");
	public static final String SIGNIN                    = join("BLUESCANNER", "SIGNIN");
	
	// Lock Configuration
	public static final String LOCK_CONFIG_DETAIL           = join("BLUESCANNER", "LOCK_CONFIG_DETAIL");
	public static final String LOCK_CONFIG_ENABLED          = join("BLUESCANNER", "LOCK_CONFIG_ENABLED");		
	public static final String LOCK_CONFIG_PASSWORD         = join("BLUESCANNER", "LOCK_CONFIG_PASSWORD");
	public static final String LOCK_CONFIG_SETTINGS         = join("BLUESCANNER", "LOCK_CONFIG_SETTINGS");
	public static final String LOCK_CONFIG_FORM_EDITOR      = join("BLUESCANNER", "LOCK_CONFIG_FORM_EDITOR");
	public static final String LOCK_CONFIG_FORM_SELECTION   = join("BLUESCANNER", "LOCK_CONFIG_FORM_SELECTION");
	public static final String LOCK_CONFIG_CONNECTIONS      = join("BLUESCANNER", "LOCK_CONFIG_CONNECTIONS");
	public static final String LOCK_CONFIG_HISTORY_EDIT     = join("BLUESCANNER", "LOCK_CONFIG_HISTORY_EDIT");
	public static final String LOCK_CONFIG_HISTORY_RESEND   = join("BLUESCANNER", "LOCK_CONFIG_HISTORY_RESEND");
		
	// Feature sets
	public static final String MANUAL                    = join("BLUESCANNER", "MANUAL");
	public static final String BLOG                      = join("BLUESCANNER", "BLOG");
	public static final String SERVERSTATUS              = join("BLUESCANNER", "SERVERSTATUS");
		
	// Screen Orientation
	public static final String SCREEN_ORIENTATION_TYPE   = join("BLUESCANNER", "SCREEN_ORIENTATION_TYPE");
	
	// Download configuration
	public static final String INFORM_CHANGE_SERVER      = join("BLUESCANNER", "INFORM_CHANGE_SERVER");
	
	// Web message
	public static final String WEB_MESSAGE_DT_LASTCHECK   = join("BLUESCANNER", "WEB_MESSAGE_DT_LASTCHECK");
	
	static
	{
		join("BLUESCANNER", "WEB_MESSAGE_DT_LASTMESSAGE");
	}
	
	// old settings
	public final static String SOUND_SUCCESS            = join("BLUESCANNER", "SOUND_SUCCESS"); 
	public final static String SOUND_FAILURE            = join("BLUESCANNER", "SOUND_FAILURE");
	public final static String INPUTFORM               = join("BLUESCANNER", "INPUTFORM");
	
	public final static String ZXING_BATCH_ENABLED      = join("BLUESCANNER", "ZXING_BATCH_ENABLED");
	public final static String ZXING_BATCH_PAUSE        = join("BLUESCANNER", "ZXING_BATCH_PAUSE");
	
	public final static String PREFIX                   = join("BLUESCANNER", "PREFIX");
	public final static String SUFFIX                   = join("BLUESCANNER", "SUFFIX");	
	
	// Obsolete keys
	public final static String FEEDBACK_STATUS_CHANGE   = join("BLUESCANNER", "FEEDBACK_STATUS_CHANGE");
	
	
	/**
	 * Create the default values and default configuration context
	 * 
	 * @return ScannerPreferences
	 */
	public static ScannerPreferences createDefaults(TApplicationBase app) 
	{
		// 403 is the current settings version. It matches the highest migration threshold in
		// migrateStorage and migrateFile, and StdIoMigration runs its own migration for any found
		// version other than 403.
		final ScannerPreferences prefs = new ScannerPreferences("BLUESCANNER", 403, VERSION);
		
		// A PreferenceException from any registration jumps straight to the catch. Fields listed
		// after the failing one are then never registered, yet the partly filled object is still
		// returned.
		try
		{
			// Scanner
			prefs.addField  (DataType.DT_STRING, SCAN_DEVICE_1);	
				
			// SCAN_DEVICE_1 holds a ScanType name after the version-403 migration, while
			// BARCODE_SCANNER below holds the chosen ScannerType name.
			prefs.addField  (DataType.DT_STRING, GLOBAL_SCAN_KEY);	
			
			prefs.addField  (DataType.DT_STRING, AVOID_DUPLICATE_SCANS);
			
			// Batch scanning keys; the version-310 migration fills them from the former
			// ZXING_BATCH_ENABLED and ZXING_BATCH_PAUSE keys.
			prefs.addField  (DataType.DT_BOOLEAN, BATCH_SCAN_ENABLED);
			prefs.addField  (DataType.DT_INT, BATCH_SCAN_PAUSE);
			
			// The version-403 migration sets this key to INTERNAL when SCAN_DEVICE_1 converts to a
			// ScanType and no barcode scanner value is stored yet.
			prefs.addField  (DataType.DT_STRING, BARCODE_SCANNER);
			
			// Datalogic
			prefs.addField  (DataType.DT_BOOLEAN, HW_DATALOGIC_GET_SCAN_IMAGE);
			
			// Unitech
			prefs.addField  (DataType.DT_INT    , HW_UNITECH_PA700_SCAN_DURATION);				
			prefs.addField  (DataType.DT_BOOLEAN, HW_UNITECH_PA700_ENABLE_SCAN_SERVICE);		
			
			// Urovo
			String uroveoFileUri = app.getString(R.string.bluescanner_preferences_urovo_scan_sound);
			// The default for the Urovo good-scan sound is read from the app's string resources
			// rather than written as a literal here.
			prefs.addFieldWithDefault(HW_UROVO_SOUND_ON_GOOD_SCAN, DataType.DT_STRING, uroveoFileUri);	
			prefs.addField  (DataType.DT_BOOLEAN, HW_UROVO_VIBRATE_ON_GOOD_SCAN);			
			prefs.addField  (DataType.DT_BOOLEAN, HW_UROVO_GET_SCAN_IMAGE);	
								
			// Form
			String formName = app.getString(R.string.bluescanner_preferences_INPUTFORM_TYPE);
			String formToken = app.getString(R.string.bluescanner_preferences_INPUTFORM_NAME);
			
			// Form type and form name defaults come from string resources. INPUTFORM_NAME is also
			// the target to which the version-31 step moves the old INPUTFORM key.
			prefs.addFieldWithDefault(INPUTFORM_TYPE, DataType.DT_STRING, formName);
			prefs.addFieldWithDefault(INPUTFORM_NAME, DataType.DT_STRING, formToken);

			prefs.addField  (DataType.DT_BOOLEAN, INPUTFORM_STYLE_LEFTHANDED);	
			prefs.addField  (DataType.DT_STRING, INPUTFORM_STYLE_SENDBUTTON);
			prefs.addField  (DataType.DT_STRING, INPUTFORM_KEYCODE_SEND);		
			
			// Display / Tx 
			prefs.addField(DataType.DT_INT, MAX_LOG_SIZE);
			prefs.addField(DataType.DT_INT, HISTORY_SIZE);
			prefs.addField(DataType.DT_INT, HISTORY_MAX_UNSENT);				
			// HISTORY_RESPONSE_REQUIRED and SEND_ERRORS_MAX are registered here with no default,
			// but the version-400 migration forces them to true and 3 for older settings.
			prefs.addField(DataType.DT_INT, SEND_ERRORS_MAX);	
			prefs.addField(DataType.DT_INT, OFFLINE_RETRY_INTERVAL);
			
			prefs.addField(DataType.DT_INT, HISTORY_RESPONSE_TIMEOUT);
			prefs.addField(DataType.DT_BOOLEAN, HISTORY_RESPONSE_REQUIRED);
			      			
			// CSV Export
			prefs.addField(DataType.DT_STRING, HISTORY_EXPORT_CSV_FIELD_SEPARATOR);
			prefs.addField(DataType.DT_STRING, HISTORY_EXPORT_CSV_TEXT_QUALIFIER);
			prefs.addField(DataType.DT_STRING, HISTORY_EXPORT_CSV_FILE_EXTENSION);
			
			// Feedback
			prefs.addField(DataType.DT_BOOLEAN, MANUAL_INPUT_ENABLED);
			prefs.addField(DataType.DT_BOOLEAN, STANDBY_ENABLED);
			
			// Feedback Rule Sets
			prefs.addField(DataType.DT_STRINGSET_API_V11, FEEDBACK_SUCCESS);
			prefs.addField(DataType.DT_STRINGSET_API_V11, FEEDBACK_FAILURE);
			prefs.addField(DataType.DT_STRINGSET_API_V11, FEEDBACK_WARNING);	
			
			prefs.addField(DataType.DT_BOOLEAN, ERROR_FEEDBACK_ENABLED);
						
			// Response
			prefs.addField(DataType.DT_BOOLEAN, SHOW_RESPONSE);
			prefs.addField(DataType.DT_STRING, SHOW_RESPONSE_SELECT);
			prefs.addField(DataType.DT_BOOLEAN, RESPONSE_CUSTOM_DISPLAY);
						
			prefs.addField(DataType.DT_INT, HISTORY_RESPONSE_NOT_AFTER_S);
			prefs.addField(DataType.DT_INT, DISALLOW_CLOSE_FOR_S);
			prefs.addField(DataType.DT_INT, SHOW_RESPONSE_FOR_S); // Display lifetime
			
			prefs.addField(DataType.DT_STRING, HISTORY_RESPONSE_CHARSET); // Charset
			
			// Connection(s) / Mode
			prefs.addFieldWithDefault(DISPLAY_NAME, DataType.DT_STRING, Build.MODEL);	
			// The display name registered just above defaults to Build.MODEL, the model string
			// that Android reports for the device.
			prefs.addField(DataType.DT_BOOLEAN, USE_CONNECTION);
			prefs.addField(DataType.DT_BOOLEAN, ASK_FOR_SETTINGS);
			
			// Lock Configuration
			prefs.addFieldWithDefault(LOCK_CONFIG_PASSWORD        , DataType.DT_STRING, "");	
			
			// - defaults from resource file  
			
			boolean enabled = app.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_SETTINGS);
			// Boolean defaults are passed as text through String.valueOf, so the boolean resource
			// becomes "true" or "false".
			prefs.addFieldWithDefault(LOCK_CONFIG_SETTINGS, DataType.DT_BOOLEAN, String.valueOf(enabled));
			
			enabled = app.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_FORM_EDITOR);
			prefs.addFieldWithDefault(LOCK_CONFIG_FORM_EDITOR, DataType.DT_BOOLEAN, String.valueOf(enabled));
			
			enabled = app.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_FORM_SELECTION);
			prefs.addFieldWithDefault(LOCK_CONFIG_FORM_SELECTION, DataType.DT_BOOLEAN, String.valueOf(enabled));
			
			// LOCK_CONFIG_CONNECTIONS is registered only when the resolved app mode is OFFICE. In
			// WIRELESS or any other mode, that key stays outside the schema and has no default.
			switch (AppConfiguration.resolveAppMode(app))
			{
			case OFFICE:
				
				enabled = app.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_CONNECTIONS);
				prefs.addFieldWithDefault(LOCK_CONFIG_CONNECTIONS, DataType.DT_BOOLEAN, String.valueOf(enabled));
				
				break;
			case WIRELESS:
			default:	
				break;
			}
			
			enabled = app.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_HISTORY_EDIT);
			prefs.addFieldWithDefault(LOCK_CONFIG_HISTORY_EDIT, DataType.DT_BOOLEAN, String.valueOf(enabled));
			
			enabled = app.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_HISTORY_RESEND);
			prefs.addFieldWithDefault(LOCK_CONFIG_HISTORY_RESEND, DataType.DT_BOOLEAN, String.valueOf(enabled));
			
			// Screen Orientation
			prefs.addFieldWithDefault(SCREEN_ORIENTATION_TYPE, DataType.DT_STRING, "AUTO");
			
			// Download Configuration
			prefs.addField(DataType.DT_BOOLEAN, INFORM_CHANGE_SERVER);
			
			// Resource Mapping
			prefs.addResourceId(R.xml.preferences);
			// The XML resources added from here on are the preference screens bound to this
			// filter; they are added only after every field is registered.
			prefs.addResourceId(R.xml.preferences_about);
			prefs.addResourceId(R.xml.preferences_history);
			prefs.addResourceId(R.xml.preferences_history_export_csv);	
			prefs.addResourceId(R.xml.preferences_lock_config);
			prefs.addResourceId(R.xml.preferences_response);				
			
			// Scan Devices
			prefs.addResourceId(R.xml.preferences_scanner_external);
			prefs.addResourceId(R.xml.preferences_scanner_hw_unitech_pa700);
			prefs.addResourceId(R.xml.preferences_scanner_hw_urovo);				
			prefs.addResourceId(R.xml.preferences_scanner_hw_zebra_datawedge);	
			prefs.addResourceId(R.xml.camera_scanner_internal_activity);
		}
		catch (PreferenceException e)
		{
			// Only the message is logged and the exception is not rethrown, so a caller cannot
			// tell a complete schema from a truncated one.
			LOG.warn(e.getMessage());
		}	

		return prefs;
	}	

	/**
	 * Convert String preference to new {@link ScanType}
	 * 
	 * @param value (to be converted)
	 * @return ScanType
	 */
	public static ScanType toScanDeviceType(String value)
	{
		// Starts as null, so a null value or an unrecognised name maps to no ScanType.
		ScanType scanType = null;
		if (value != null)
        {
            // INTERNAL, MLKIT_BARCODE_SCANNER and any value beginning with "HW_" all map to
            // BARCODE_SCANNER. For example, "HW_ABC" passes the startsWith test even though it
            // names no listed ScannerType.
            if (ScannerType.INTERNAL.name().equals(value) || 
            	ScannerType.MLKIT_BARCODE_SCANNER.name().equals(value) ||
            	value.startsWith("HW_"))
            {
                scanType = ScanType.BARCODE_SCANNER;
            }
            else if (ScannerType.MLKIT_OCR_SCANNER.name().equals(value))
            {
            	scanType = ScanType.TEXT_SCANNER;
            }
            else if (ScannerType.NFC_READER.name().equals(value))
            {
            	scanType = ScanType.NFC_READER;
            }
		}
		// A value that is already a ScanType name, such as "TEXT_SCANNER", matches none of the
		// branches and returns null, so the version-403 step leaves it untouched.
		return scanType;
	}

	@Override
	public void migrateStorage(PreferenceStore store) 
	{
		// Every block below compares against this one value, so the steps are cumulative. A store
		// at version 310 runs the 400, 401, 402 and 403 blocks in that order, while a store at
		// version 0 or -1 runs all of them.
		migrationVersion = readStoredVersion(store);
		
		if (migrationVersion < 1)
		{
			// replaceLegacyField takes the current key first and the legacy key second. PREFIX and
			// SUFFIX filled here are moved again by the version-401 block, so for a store below 1
			// both steps run one after the other.
			replaceLegacyField(store, PREFIX             , "BLUESCANNER_PREFIX");
			replaceLegacyField(store, SUFFIX             , "BLUESCANNER_SUFFIX");
			replaceLegacyField(store, FEEDBACK_SUCCESS   , "BLUESCANNER_SOUND_SUCCESS");
			replaceLegacyField(store, FEEDBACK_FAILURE   , "BLUESCANNER_SOUND_FAILURE");
			replaceLegacyField(store, HISTORY_SIZE       , "BLUESCANNER_HISTORY_SIZE");
			replaceLegacyField(store, MANUAL_INPUT_ENABLED    , "MANUAL_INPUT_ENABLED");
			replaceLegacyField(store, SCREEN_ORIENTATION_TYPE , "BLUESCANNER_SCREEN_ORIENTATION_TYPE");
			replaceLegacyField(store, MANUAL             , "BLUESCANNER_MANUAL");
		}	
			
		// Sound keys replaced by feedback keys
		
		if (migrationVersion < 10)
		{
		    replaceLegacyField(store, FEEDBACK_SUCCESS, SOUND_SUCCESS);
		    replaceLegacyField(store, FEEDBACK_FAILURE, SOUND_FAILURE);
		}	
		
		// Change of INPUTFORM key
		
		if (migrationVersion < 31)
		{
		    replaceLegacyField(store, INPUTFORM_NAME, INPUTFORM);
		}	
		
		// Keys from zxing settings
		
		if (migrationVersion < 310)
		{
		    replaceLegacyField(store, BATCH_SCAN_ENABLED, ZXING_BATCH_ENABLED);
		    replaceLegacyField(store, BATCH_SCAN_PAUSE, ZXING_BATCH_PAUSE);
		}	
		
		// - enable  HISTORY_RESPONSE_REQUIRED
		// - set SEND_ERRORS_MAX to 3
		
		if (migrationVersion < 400)
		{
			// Applied to every store older than 400 regardless of what the user set: response
			// required becomes true and the send error limit becomes 3.
			store.putBoolean(HISTORY_RESPONSE_REQUIRED, true);
			// putString takes the value first and the key second, as do the other putString calls
			// in this method.
			store.putString(String.valueOf(3), SEND_ERRORS_MAX);
		}
		
		// The raw SharedPreferences is used for contains checks and reads, because the remaining
		// steps depend on whether a key exists at all.
		final SharedPreferences sharedPreferences = store.preferences;
		
		// Move prefix / suffix to the ZXING_DATA keys
		if (migrationVersion < 401)
		{
			// Only keys that exist are moved, so a store without PREFIX gains no ZXING_DATA_PREFIX
			// entry. The value is copied first and the old key is removed afterwards.
			if (sharedPreferences.contains(PREFIX))
			{
				String prefixValue = sharedPreferences.getString(PREFIX, "");
				store.putString(prefixValue, "ZXING_DATA_PREFIX");
				store.remove(PREFIX);
			}
			
			if (sharedPreferences.contains(SUFFIX))
			{
				String suffixValue = sharedPreferences.getString(SUFFIX, "");
				store.putString(suffixValue, "ZXING_DATA_SUFFIX");
				store.remove(SUFFIX);
			}
		}
		
		// Remove obsolete key in settings persistence
		if (migrationVersion < 402) 
		{
			store.remove(FEEDBACK_STATUS_CHANGE);
		}
		
		// Use new ScanType (SCAN_DEVICE_1)
		if (migrationVersion < 403)
		{
			// If SCAN_DEVICE_1 is absent, both the device key and BARCODE_SCANNER are left
			// untouched.
			if (sharedPreferences.contains(SCAN_DEVICE_1))
			{
				String value = sharedPreferences.getString(SCAN_DEVICE_1, null);
				ScanType type = toScanDeviceType(value);
				if (type != null)
				{
					// The key is rewritten only when the name changes. "INTERNAL" becomes
					// "BARCODE_SCANNER", while "NFC_READER" already equals its ScanType name and
					// is not written again.
					if (!type.name().equals(value))
					{
						store.putString(type.name(), SCAN_DEVICE_1);
					}
					
					// If not yet set, set Barcode scanner to "Internal Scanner"
					if (!sharedPreferences.contains(ScannerPreferences.BARCODE_SCANNER))
					{
						store.putString(ScannerType.INTERNAL.name(), ScannerPreferences.BARCODE_SCANNER);
					}
				}
			}
		}
	}

	@Override
	public void migrateFile(Properties properties) 
	{		
		// Runs the same chain as migrateStorage, but against a Properties file. The version comes
		// from readFileVersion and also overwrites migrationVersion.
		migrationVersion = readFileVersion(properties);	
		
		if (migrationVersion < 1)
		{
			// renameProperty takes the new key first and the old key second, in the same order as
			// replaceLegacyField in migrateStorage.
			renameProperty(properties, PREFIX,                   "BLUESCANNER_PREFIX");
			renameProperty(properties, SUFFIX,                   "BLUESCANNER_SUFFIX");
			renameProperty(properties, FEEDBACK_SUCCESS,         "BLUESCANNER_SOUND_SUCCESS");
			renameProperty(properties, FEEDBACK_FAILURE,         "BLUESCANNER_SOUND_FAILURE");
			renameProperty(properties, HISTORY_SIZE,             "BLUESCANNER_HISTORY_SIZE");
			renameProperty(properties, MANUAL_INPUT_ENABLED,     "MANUAL_INPUT_ENABLED");
			renameProperty(properties, SCREEN_ORIENTATION_TYPE,  "BLUESCANNER_SCREEN_ORIENTATION_TYPE");
			renameProperty(properties, MANUAL,                   "BLUESCANNER_MANUAL");
		}		
		
		// Sound keys replaced by feedback keys
		
		if (migrationVersion < 10)
		{
			renameProperty(properties, FEEDBACK_SUCCESS, SOUND_SUCCESS);
			renameProperty(properties, FEEDBACK_FAILURE, SOUND_FAILURE);
		}	
			
		// Change of INPUTFORM key
		
		if (migrationVersion < 31)
		{
			renameProperty(properties, INPUTFORM_NAME, INPUTFORM);
		}
		
		// Keys from zxing settings
		
		if (migrationVersion < 310)
		{
			renameProperty(properties, BATCH_SCAN_ENABLED, ZXING_BATCH_ENABLED);
			renameProperty(properties, BATCH_SCAN_PAUSE, ZXING_BATCH_PAUSE);
		}	
		
		// - enable  HISTORY_RESPONSE_REQUIRED
		// - set SEND_ERRORS_MAX to 3
		
		if (migrationVersion < 400)
		{
			// setProperty stores only strings, so true and 3 are written as "true" and "3",
			// replacing any values already in the file.
			properties.setProperty(HISTORY_RESPONSE_REQUIRED, String.valueOf(true));
			properties.setProperty(SEND_ERRORS_MAX, String.valueOf(3));
		}
		
		// Move prefix / suffix to the ZXING_DATA keys
		if (migrationVersion < 401)
		{
			// In the file path this move is a rename from PREFIX and SUFFIX to the ZXING_DATA
			// keys, matching the copy-then-remove done in migrateStorage.
			renameProperty(properties, "ZXING_DATA_PREFIX", PREFIX);
			renameProperty(properties, "ZXING_DATA_SUFFIX", SUFFIX);	
		}	
		
		// Remove obsolete key in settings persistence
		if (migrationVersion < 402) 
		{
			properties.remove(FEEDBACK_STATUS_CHANGE);
		}
		
		// Use new ScanType (SCAN_DEVICE_1)
		if (migrationVersion < 403)
		{
			// As in migrateStorage, a missing SCAN_DEVICE_1 skips both the conversion and the
			// barcode scanner default.
			if (properties.containsKey(SCAN_DEVICE_1))
			{
				String value = properties.getProperty(SCAN_DEVICE_1, null);
				ScanType type = toScanDeviceType(value);
				
				if (type != null)
				{
					if (!type.name().equals(value))
					{
						properties.setProperty(SCAN_DEVICE_1, type.name());
					}
			
					// If not yet set, set Barcode scanner to "Internal Scanner"
					if (!properties.containsKey(ScannerPreferences.BARCODE_SCANNER))
					{
						properties.setProperty(ScannerPreferences.BARCODE_SCANNER, ScannerType.INTERNAL.name());
					}
				}	
			}
		}
	}
}
