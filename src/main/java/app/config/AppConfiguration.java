package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.inputform.FormFileFormat;
import com.milerio.android.bluescanner.inputform.FormType;
import com.milerio.android.bluescanner.inputform.FormViewType;
import com.milerio.android.bluescanner.inputform.HtmlForm;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormException;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.inputform.StandardForm;
import com.milerio.android.bluescanner.inputform.FormType2;
import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.util.Arrays;

import decoder.DecoderSettings;
import app.device.EncodingType;
import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScanType;
import app.hardware.ScannerType;
import dallanix.HostType;
import app.logging.LoggerProvider;
import app.prefs.PreferenceStore;
import scanner.ZxingPreferences;
import session.HostConfig;
import app.util.EnumResolver;

/**
 * Central access to stored preferences and the settings objects built from them. The shared
 * instance is reached through getInstance.
 */
@SuppressWarnings("WeakerAccess")
public final class AppConfiguration {
  
  // =================================================================================================
  // M E M B E R
  // =================================================================================================
  
  static {
    LoggerProvider.getLogger("Acme WBS Configuration");
  }
  
  /**
   * Assigned from outside. Nothing in this class sets it, so it must be set before the first
   * getInstance call.
   */
  public static AppConfiguration instance = null;
  
  public final PreferenceStore prefs;
  
  
  public ZxingPreferences zxingPreferences;
  
  public final DecoderSettings decoderSettings;
  public final ScanListenerRegistry scannerSettings;
  public final AnchorInfo anchorInfo;
  
  public final LockConfig lockConfig;
  public final GoogleScopeSettings googleScopes;

  /** The scans until the next demo nag. */
  public final jammer.JammerState jammerState = new jammer.JammerState();
  /** The key code that submits the form page. */
  public final config.KeyCodeSetting keyCodeSetting;
  
  
  // =================================================================================================
  // C O N S T R U C T O R
  // =================================================================================================
  
  /**
   * Creates a new instance of the application configuration for the given {@link TApplicationBase}.
   */
  public AppConfiguration(TApplicationBase application) {
    
    Context context = application.getApplicationContext();
    // Created first because every later step reads from or writes to prefs.
    this.prefs = new PreferenceStore(context);
    this.keyCodeSetting = new config.KeyCodeSetting(this);
    this.zxingPreferences = null;
    
    // DecoderSettings settings
    this.decoderSettings = new DecoderSettings();
    
    // Runs before any settings object is built, so that later reads see the migrated send key
    // code.
    migrateKeyCodeObsolete();
    
    // Scanner settings
    this.scannerSettings = new ScanListenerRegistry(this);
    
    this.anchorInfo = new AnchorInfo(this);
    
    this.lockConfig = new LockConfig(context, EncodingType.SHA256);
    // The lock checks in LockConfig read the password under this key, so it must be set before any
    // is*Locked call.
    this.lockConfig.key = ScannerPreferences.LOCK_CONFIG_PASSWORD;
    
    // GoogleScopeSettings reads config.prefs in its constructor, so it has to follow the prefs
    // assignment.
    this.googleScopes = new GoogleScopeSettings(this);
    
    // load the scan settings
    loadScanSettings();
    
  }
  
  
  // ==================================================================================================
  // M E T H O D S
  // ==================================================================================================
  
  public static String normalizeUrl(String urlStr) {
    if (urlStr != null) {
      Uri serverUri = Uri.parse(urlStr);
      
      if (serverUri.getScheme() == null) {
        // Scheme information is missing, prepend "wss://"
        urlStr = "wss://" + urlStr;
        
      }
    }
    return urlStr;
  }
  
  
  public static AppMode resolveAppMode(Context context) {
    Resources resources = context.getResources();
    new TypedValue();
    // WIRELESS is passed as the fallback for a resource value that names no constant.
    return EnumResolver.parseEnum(
        AppMode.class,
        resources.getString(R.string.bluescanner_param_appmode),
        AppMode.WIRELESS
    );
  }
  
  
  public static AppConfiguration getInstance() {
    
    if (instance == null) {
      // The instance is not created lazily here, because construction needs a TApplicationBase.
      throw new NullPointerException("Internal Error: Configuration instance must be created before use!");
    }
    return instance;
  }
  
  /**
   * Indicates if input forms use the left-handed style in settings.
   *
   * @return {@code true} if the left-handed style is enabled.
   */
  public final boolean isLeftHandedStyleEnabled() {
    return this.prefs.readBoolean(ScannerPreferences.INPUTFORM_STYLE_LEFTHANDED, Boolean.FALSE);
  }
  
  /**
   * Indicates if the start opens the setup wizard first (until the wizard or a connection is set up).
   *
   * @return {@code true} if the settings are to be asked for.
   */
  public final boolean askForSettings() {
    return this.prefs.readBoolean(ScannerPreferences.ASK_FOR_SETTINGS, Boolean.TRUE);
  }

  /**
   * Indicates if manual input is enabled in settings.
   *
   * @return {@code true} if manual input is enabled.
   */
  public final boolean isManualInputEnabled() {
    return this.prefs.getBoolean(R.bool.bluescanner_preferences_MANUAL_INPUT_ENABLED, ScannerPreferences.MANUAL_INPUT_ENABLED);
  }
  
  /**
   * Indicates the current app mode
   *
   * @return an instance of {@link AppMode}
   */
  public final AppMode getCurrentAppMode() {
    return resolveAppMode(this.prefs.context);
  }
  
  /**
   * Indicates if the policy configuration is for default servers.
   *
   * @return {@code true} if the policy is for default servers.
   */
  public final boolean isScanPolicyDefault() {
    
    HostConfig session = createSession();
    final String server = normalizeUrl(session.getServer());
    // Only a server resolving to HostType.DEFAULT counts as the default policy.
    final HostType hostType = HostType.findByServer(session.getServerType(), server);
    return HostType.DEFAULT == hostType;
  }
  
  /**
   * Returns the device name
   */
  public final String getDeviceName() {
    
    final String defaultDeviceName = Build.MODEL;
    // Default value is Build.MODEL
    String deviceName = this.prefs.sharedPreferences.getString(ScannerPreferences.DISPLAY_NAME, defaultDeviceName);
    
    // getString returns a stored empty string as-is, so the default has to be applied here.
    // Writing Build.MODEL back means later reads find a non-empty name.
    if (TextUtils.isEmpty(deviceName)) {
      // Reset to default because name might have been an empty string
      deviceName = defaultDeviceName;
      saveDeviceName(deviceName);
    }
    
    return deviceName;
  }
  
  /**
   * Indicates if the history response is required.
   *
   * @return {@code true} if history response is required.
   */
  public final boolean isHistoryResponseRequired() {
    return this.prefs.getBoolean(R.bool.bluescanner_preferences_HISTORY_RESPONSE_REQUIRED, ScannerPreferences.HISTORY_RESPONSE_REQUIRED);
  }
  
  /**
   * Returns the history response timeout
   *
   * @return Returns the history response timeout
   */
  public final int getHistoryResponseTimeout() {
    return this.prefs.getInt(R.integer.bluescanner_preferences_HISTORY_RESPONSE_TIMEOUT, ScannerPreferences.HISTORY_RESPONSE_TIMEOUT);
  }
  
  /**
   * Returns the history size
   *
   * @return Returns the history size
   */
  public final int getHistorySize() {
    return this.prefs.getInt(R.integer.bluescanner_preferences_HISTORY_SIZE, ScannerPreferences.HISTORY_SIZE);
  }
  
  /**
   * Retrieves the current input form, if any.
   *
   * @return an instance of {@link InputForm}.
   */
  public final InputForm getInputForm() {
    
    String formTypeStr = this.prefs.getString(R.string.bluescanner_preferences_INPUTFORM_TYPE, ScannerPreferences.INPUTFORM_TYPE);
    String formFileName = this.prefs.getString(R.string.bluescanner_preferences_INPUTFORM_NAME, ScannerPreferences.INPUTFORM_NAME);
    FormType formType = EnumResolver.parseEnum(FormType.class, formTypeStr, FormType.STANDARD);
    InputForm result = null;
    
    InputFormManager manager = InputFormManager.getInstance();
    try {
      
      // cases are the ordinals of the form type
      switch (formType.ordinal()) {
        
        // Standard forms
        case 0: {
          // An unknown stored name resolves to StandardFormType.NONE.
          File src = manager.getStandardFormFile(EnumResolver.parseEnum(FormType2.class, formFileName, FormType2.NONE));
          return StandardForm.load(manager.context, src);
        }
        
        case 1: {
          // A null name passes null to the loader instead of a path inside customFormsDir.
          File src = formFileName != null ? new File(manager.customFormsDir, formFileName) : null;
          return HtmlForm.loadFromFile(src, false);
        }
        
        case 2: {
          File src = formFileName != null ? new File(manager.customFormsDir, formFileName) : null;
          return FormFileFormat.loadFromFile(src);
        }
        
        // An unrecognised ordinal returns null directly and skips the fallback below.
        default:
          return result;
      }
    } catch (InputFormException ex) {
      // Nothing to do here.
    }
    
    // if loading failed, load the standard form without a file.
    try {
      // Reached only after a loader threw InputFormException. The result stays null if this load
      // also throws.
      result = StandardForm.load(manager.context, null);
    } catch (InputFormException ex) {
      // Nothing to do here.
    }
    
    return result;
  }
  
  /**
   * Cases are ScannerType ordinals, so reordering that enum changes which scanner gets which
   * prefix. Cases 6 and 7 read the same key but with different defaults. Every other type gets "".
   */
  public final String getDataPrefix(ScannerType type) {
    // cases are the ordinals of the scanner type
    switch (type.ordinal()) {
      case 4:
        return this.prefs.getString(R.string.mlkit_default_data_prefix, "mlkit_data_prefix");
      case 6:
        return this.prefs.getString(R.string.mlkitocr_default_data_prefix, "mlkitocr_data_prefix");
      case 7:
        return this.prefs.getString(R.string.mlkitocr_default_data_prefix, "mlkitocr_data_prefix");
      case 3:
        return this.prefs.getString(R.string.ZXING_DATA_PREFIX, app.scanner2.ZxingPreferences.DATA_PREFIX_KEY);
      default:
        return "";
    }
  }
  
  /**
   * Same ordinal mapping as getDataPrefix. Any type without a case gets an empty suffix.
   */
  public final String getDataSuffix(ScannerType type) {
    // cases are the ordinals of the scanner type
    switch (type.ordinal()) {
      case 4:
        return this.prefs.getString(R.string.mlkit_default_data_suffix, "mlkit_data_suffix");
      case 6:
        return this.prefs.getString(R.string.mlkitocr_default_data_suffix, "mlkitocr_data_suffix");
      case 7:
        return this.prefs.getString(R.string.mlkitocr_default_data_suffix, "mlkitocr_data_suffix");
      case 3:
        return this.prefs.getString(R.string.ZXING_DATA_SUFFIX, app.scanner2.ZxingPreferences.DATA_SUFFIX_KEY);
      default:
        return "";
    }
  }
  
  /**
   * Retrieves the current style of the send button.
   *
   * @return an instance of {@link FormViewType}.
   */
  public final FormViewType getInputFormType() {
    // A missing value is passed as null and falls back to FormViewType.FORM.
    return EnumResolver.parseEnum(
        FormViewType.class,
        this.prefs.sharedPreferences.getString(ScannerPreferences.INPUTFORM_STYLE_SENDBUTTON, null),
        FormViewType.FORM
    );
  }
  
  
  /**
   * Creates the host configuration from the stored preferences.
   *
   * @return an instance of {@link HostConfig}.
   */
  public final HostConfig createSession() {
    // A new HostConfig is built on each call, so it reflects the preferences as they are now.
    return new HostConfig(this.prefs);
  }
  
  
  /**
   * Loads the current settings for scanning.
   */
  public final void loadScanSettings() {
    
    // The cast requires scannerSettings.lock to hold this configuration, which is the object
    // passed to ScanListenerRegistry.
    PreferenceStore ownerPrefs = ((AppConfiguration) this.scannerSettings.lock).prefs;
    Context obs = ownerPrefs.context;
    // Enum.valueOf throws IllegalArgumentException if the resource names no ScannerType. Unlike
    // parseEnum, there is no fallback here.
    ScannerType deviceType_def = ScannerType.valueOf(obs.getResources().getString(R.string.bluescanner_preferences_BARCODE_SCANNER));
    this.scannerSettings.source =
        EnumResolver.parseEnum(
            ScannerType.class,
            ownerPrefs.sharedPreferences.getString(
                ScannerPreferences.BARCODE_SCANNER,
                deviceType_def.name()
            ),
            deviceType_def
        );
    // use the default scanner if there is no hardware scanner
    if (this.scannerSettings.source == ScannerType.HARDWARE && !HardwareScanners.getInstance().hasScanner()) {
      this.scannerSettings.source = deviceType_def;
    }
    
    ScanType defaultButton1 = ScanType.valueOf(obs.getResources().getString(R.string.bluescanner_preferences_SCAN_DEVICE_1));
    
    this.scannerSettings.handlers =
        EnumResolver.parseEnum(
            ScanType.class,
            ownerPrefs.sharedPreferences.getString(
                ScannerPreferences.SCAN_DEVICE_1,
                defaultButton1.name()
            ),
            defaultButton1
        );
    // A stored scan type that software button 1 does not offer is replaced by the resource
    // default.
    if (!Arrays.asList(ScanButton.SoftwareButton1.getScanners()).contains((ScanType) this.scannerSettings.handlers)) {
      this.scannerSettings.handlers = defaultButton1;
    }
    
    // Avoid duplicate scans
    this.scannerSettings.listeners =
        EnumResolver.parseEnum(
            HistoryMode.class,
            ownerPrefs.getString(
                R.string.bluescanner_preferences_AVOID_DUPLICATE_SCANS,
                ScannerPreferences.AVOID_DUPLICATE_SCANS
            ),
            HistoryMode.OFF
        );
    
    // Batch scan
    this.scannerSettings.active = ownerPrefs.getBoolean(
        R.bool.bluescanner_preferences_BATCH_SCAN_ENABLED,
        ScannerPreferences.BATCH_SCAN_ENABLED
    );
    this.scannerSettings.state = ownerPrefs.getInt(
        R.integer.bluescanner_preferences_BATCH_SCAN_PAUSE,
        ScannerPreferences.BATCH_SCAN_PAUSE
    );
    // Every load marks the anchor as valid and laid out from the end.
    this.anchorInfo.layoutFromEnd = true;
    this.anchorInfo.valid = true;
    
  }
  
  
  /**
   * Stores the new device name
   *
   * @param deviceName the name to be stored
   */
  public final void saveDeviceName(String deviceName) {
    
    // Through this method, DISPLAY_NAME is never stored empty: an empty or null name becomes
    // Build.MODEL.
    if (TextUtils.isEmpty(deviceName)) {
      deviceName = Build.MODEL;
    }
    this.prefs.put(deviceName, ScannerPreferences.DISPLAY_NAME);
  }
  
  
  /**
   * Saves an input form configuration
   *
   * @param inputForm the input form to be saved.
   */
  public final void saveInputForm(InputForm inputForm) {
    
    String formType;
    String formName;
    
    // Null stores the standard type with the NONE name. getInputForm reads this back as the
    // standard form with StandardFormType.NONE.
    if (inputForm != null) {
      formType = inputForm.getType().toString();
      formName = inputForm.getFileNameForConfig();
    } else {
      formType = FormType.STANDARD.toString();
      formName = FormType2.NONE.toString();
    }
    
    this.prefs.put(formType, ScannerPreferences.INPUTFORM_TYPE);
    this.prefs.put(formName, ScannerPreferences.INPUTFORM_NAME);
    
  }
  
  /**
   * Converts a key code stored by name into its numeric value.
   */
  private void migrateKeyCodeObsolete() {
    
    String defaultValue = ScannerPreferences.INPUTFORM_KEYCODE_SEND;
    String prefValue = prefs.getString(R.string.bluescanner_preferences_INPUTFORM_KEYCODE_SEND, defaultValue);
    
    // if it is not converted yet
    if (prefValue.startsWith("KEYCODE_")) {
      // The numbers are the android.view.KeyEvent codes, for example KEYCODE_VOLUME_UP is 24 and
      // KEYCODE_TAB is 61. Any unlisted KEYCODE_ name becomes "0", the same as KEYCODE_NONE.
      switch (prefValue) {
        case "KEYCODE_VOLUME_UP":
          prefValue = "24";
          break;
        case "KEYCODE_VOLUME_DOWN":
          prefValue = "25";
          break;
        case "KEYCODE_NONE":
        default:
          prefValue = "0";
          break;
        case "KEYCODE_DPAD_UP":
          prefValue = "19";
          break;
        case "KEYCODE_DPAD_DOWN":
          prefValue = "20";
          break;
        case "KEYCODE_DPAD_LEFT":
          prefValue = "21";
          break;
        case "KEYCODE_DPAD_RIGHT":
          prefValue = "22";
          break;
        case "KEYCODE_DPAD_CENTER":
          prefValue = "23";
          break;
        case "KEYCODE_TAB":
          prefValue = "61";
          break;
      }
      
      prefs.put(prefValue, defaultValue);
    }
  }
  
}
