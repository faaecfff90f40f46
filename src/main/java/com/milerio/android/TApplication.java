package com.milerio.android;

import tasks.FeedbackSendTask;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.device.BuildInfo;
import app.device.DeviceIds;
import app.device.TaggedLogger;

import app.license.LicenseInfo;
import app.license.LicenseValidator;

import app.license2.BillingManager;
import app.license2.IabManager;
import app.license2.LicenseManager;
import app.license2.PurchaseState;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.permission.PendingPermissions;

import app.prefs.ImportResult;
import app.prefs.LogLevel;
import appsupport.ManagedConfig;
import app.prefs.AppSettings;
import app.prefs.PreferenceException;
import app.prefs.PreferencesAdmin;
import app.prefs.PreferencesCallback;
import app.prefs.PreferencesFile;

import app.util.FileUtils;

import appsupport.FeedbackSender;

import reporting.StateReporter;

import app.prefs.PreferenceStore;

import com.milerio.android.activity.ManualLicense;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.configuration.TAppConfigCallback;

import feedback.EmKind;
import feedback.PropertyGroup;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Locale;

import crypto.CryptoUtil;

public class TApplication extends Application implements PreferencesCallback {

	/** Default logger of the application. */
	public static final Logger log = LoggerProvider.getLogger("TEC-IT");

	/** Cached value of the flag indicating, if this application is debuggable. */
	public static Boolean debuggable = null;

	/** Cached version code resolved from the package info. The value is set in the {@link #getVersionName()} method. */
	public int versionCode;

	/** Container for often required information about the context of this application. The value is set by the
	 * {@link #getSettings()} method.
	 */
	public DeviceIds settings = null;

	/** Cached version name of this application. */
	public String versionName = null;

	/** Container for license information about this application. The value is set in the {@link #onCreate()} method. */
	public LicenseInfo serviceHolder = null; // NOPMD

	/**
	 * Container for the components (manual licensing, trial, upgrade...) that automatically launch various license-related
	 * activities when the conditions are met.<br>
	 * The value is set in the {@link #onCreate()} method.
	 */
	public LicenseValidator appLauncher = null; // NOPMD

	/** It's the store of shared preferences of this application. The value is set in the {@link #loadPreferences()} method. */
	public PreferenceStore sharedStore = null;

	/**
	 * It's the holder of the application configuration, such as {@code moas calls} or {@code license upgrade}. The value is set
	 * in the {@link #onCreate()} method with the result of the {@link #createConfig()} method.
	 */
	public BillingManager configHolder = null;

	/** Whether the full features are enabled: only while the full version is paid for. */
	public final PurchaseState features = new PurchaseState(this);

	/** Whether this device comes from a registered vendor, on whose devices the demo is not jammed. */
	public final VendorCheck vendorCheck = new VendorCheck(this);

	/**
	 * Resets the authentication of the license: the hourly limit on retries after expiry is cleared,
	 * so the next expiry check acquires the license again. The license state itself is kept until
	 * that result.
	 */
	public final void resetAuthentication() {
		if (serviceHolder != null) {
			serviceHolder.lastAcquisitionTime = 0;
		}
	}

	/**
	 * Returns the language of the default locale; for simplified Chinese the country is appended as resource qualifier.
	 *
	 * @return The language code, e.g. {@code de} or {@code zh-rCN}.
	 */
	public static String getLocaleCode() {
		// Any Chinese locale gets its country appended as a resource qualifier: language "zh" with
		// country "CN" gives "zh-rCN", and an empty country gives "zh-r". Other languages are
		// returned bare, e.g. "de".
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		return Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language) ? language + "-r" + country : language;
	}

	/**
	 * Writes a debug message to the application logger.
	 *
	 * @param message The message to log.
	 */
	public static void logDebug(String message) {
		log.debug(message, new Object[0]);
	}

	/**
	 * Extends the loading of the configuration with specific code needed by the application.
	 */
	public BillingManager createConfig() {
		// default implementation does nothing - override this method if your app needs additional configuration
		return null;
	}

	/**
	 * Extends the loading of the supplier-specific license-checker with specific code needed by the application.
	 */
	public IabManager createAdapter(BillingManager config) {
		// default implementation does nothing
		return null;
	}

	/**
	 * Initializes the object containing information about the node on which the application is running. The invocation of
	 * this method is required for the initialization of the object {@link #settings}.
	 * 
	 * @return An object containing information about the device in which the application runs.
	 */
	public final DeviceIds getSettings() {
		// Built once and cached. The identifier fields start as null and are filled lazily by the
		// getters and by getSerialUrl().
		if (settings == null) {
			int sdkVersion = BuildInfo.SDK_VERSION;
			DeviceIds ids = new DeviceIds();
			ids.application = this;
			ids.hashedImei = null;
			ids.imei = null;
			ids.serial = null;
			ids.androidId = null;
			ids.installationId = null;

			Configuration config = getResources().getConfiguration();
			int screenSize = config.screenLayout;
			for (int size : new int[] { Configuration.SCREENLAYOUT_SIZE_XLARGE, Configuration.SCREENLAYOUT_SIZE_LARGE,
					Configuration.SCREENLAYOUT_SIZE_NORMAL, Configuration.SCREENLAYOUT_SIZE_SMALL }) {
				if ((screenSize & size) == size) {
					break;
				}
			}
			settings = ids;
		}

		return settings;
	}

	/**
	 * Returns the unique ID of this application as defined by the respective resources.
	 * 
	 * @return Unique integer-valued ID of this product, reachable from the resources.
	 */
	public final int getProductId() {
		return getResources().getInteger(R.integer.commons_MOAS_product_id);
	}

	public String decryptSetting() {
		String result = "";
		String encodeResult = "14SqlRrir3TDeZK16isInHtp1s+YJ8SpA010KxjxyxrOo/zQ8+775BV0funNK8k02T00Ab6Qkisv7QD1irgm3qo04OOypSeYSUZNBDr7HtqYDoDhSFBhDNJn5aalG1kI4HtPc2BoEOk97d8QJf7tsiQ0/zGEJj6u5ikJBjLYRaWZyNiHPia2E6RvIE4KMQ7UPlWiP567NkwqZtteROy4rKN28No+GRjsfwE55ktsE+v5BVPAmSBPYybuONjpFd/cZWYVySP2uUgSxzjO+4hl98nse3JRFxiWWAsd1jnppZw=";
		try {
			result = CryptoUtil.create(EmKind.EM_DES, "DES_KEY_PLACEHOLDER").decrypt(encodeResult);
		} catch (GeneralSecurityException e) {
			// decryption failed, an empty string is returned
		}

		return result;
	}

	/**
	 * Returns the device's serial number URN
	 * 
	 * @return The device's serial number URN or an empty string
	 */
	public final String getSerialUrl() {
		DeviceIds ids = getSettings();
		// Reads the serial lazily and stores it in the shared DeviceIds, so later calls reuse it.
		if (TextUtils.isEmpty(ids.serial)) {
			ids.serial = DeviceIds.getSerialFromSystemProperties(false);
		}
		return !TextUtils.isEmpty(ids.serial) ? "SERIAL://" + ids.serial : ids.serial;
	}

	public final String getDeviceIdentifier() {
		DeviceIds ids = getSettings();
		// Fallback order is hashed IMEI, then serial, then the Android ID. The Android ID is only
		// tried above SDK 28, so older devices may get null or an empty string.
		String hashedImei = ids.getHashedImei();
		if (TextUtils.isEmpty(hashedImei)) {
			hashedImei = ids.getSerial();
		}
		if (Build.VERSION.SDK_INT > 28) {
			// from Android 10 on there is no IMEI, fall back to the Android ID
			if (TextUtils.isEmpty(hashedImei)) {
				hashedImei = ids.getAndroidId(true);
			}
		}

		return hashedImei;
	}

	public String getAppName() {
		return "Acme Application"; // NOI18N
	}

	/**
	 * Returns the <b>name</b> of this application's version; it's the value of the {@code android:versionName} manifest tag.
	 * 
	 * @return The version name defined in the manifest.
	 */
	public final String getVersionName() {
		// The result is cached even on failure. Once "none" is set, the lookup is never retried
		// and versionCode stays 0.
		if (versionName == null) {
			try {
				PackageManager pmanager = super.getPackageManager();
				PackageInfo pinfo = pmanager.getPackageInfo(super.getPackageName(), 0);

				versionName = pinfo.versionName;
				versionCode = pinfo.versionCode;

			} catch (Throwable t) {
				log.warnThrowable("Error in setting version", t, new Object[0]);
				versionName = "none"; // NOI18N

			}
		}
		return versionName;
	}

	public final boolean isKnownIdentifier(String id) {
		boolean result = false;
		// A null or empty id never matches. This also keeps two null values from counting as
		// equal.
		if (!TextUtils.isEmpty(id)) {
			String hashedImei = getSettings().getHashedImei();
			String imei = getSettings().getImei(true);
			String serial = getSettings().getSerial();
			String serialUrl = getSerialUrl();
			// Uses the same SDK 28 cut-off as getDeviceIdentifier(), so the Android ID it returned
			// is recognised here.
			String androidId = getSettings().getAndroidId(Build.VERSION.SDK_INT > 28);
			result = TextUtils.equals(hashedImei, id) || TextUtils.equals(imei, id) || TextUtils.equals(serial, id)
					|| TextUtils.equals(serialUrl, id) || TextUtils.equals(androidId, id);
		}
		return result;

	}

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate() */
	@Override
	public void onCreate() {

		super.onCreate();

		boolean debug;
		// The flag is static and cached once resolved. If resolving throws, it stays null, so the
		// next onCreate() tries again.
		if (debuggable == null) {
			try {
				debuggable = (super.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
				debug = debuggable;
			} catch (Throwable t) {
				log.warnThrowable("Error in setting version", t, new Object[0]);
				debug = false;
			}
		} else {
			debug = debuggable;
		}
		log.setLevel(debug ? (short) 0 : (short) 3);

		configHolder = createConfig();
		// Without an app-specific config, a plain LicenseInfo is used so serviceHolder is never
		// null.
		serviceHolder = configHolder != null ? configHolder.licenseCheck : new LicenseInfo(this);

		// preload all permissions
		PendingPermissions.getPendingPermissions();

		// set application identifier for logging; device identifier, demo flag and password setting are evaluated but not stored
		synchronized (TaggedLogger.class) {
			TaggedLogger tag = new TaggedLogger();
			tag.tag = getAppName();
			getDeviceIdentifier();
			tag.versionName = getVersionName();
			// pinfo.versionName may be null, leaving the field null, so the lookup is retried
			// once.
			if (versionName == null) {
				getVersionName();
			}
			// Must come after getVersionName(), which is the only place versionCode is set.
			tag.versionCode = versionCode;
			isDemoPackage();
			getResources().getBoolean(R.bool.commons_use_settings_password);
			TaggedLogger.instance = tag;
		}

		// load and apply preference file(s)
		loadPreferences();

		// create app launcher utility
		appLauncher = new LicenseValidator(serviceHolder, configHolder != null);

		shutdownServices();

		return;
	}

	/**
	 * Returns an indication whether this application is a demo
	 * 
	 * @return <code>true</code> if the application is the <b>demo</b> version or <code>false</code> otherwise.
	 */
	public final boolean isDemoPackage() {
		// For example, a package name ending in ".demo" counts as the demo build.
		return super.getPackageName().endsWith(".demo"); // NOI18N
	}

	/**
	 * Checks whether this application may launch any manual license check, such as manual licensing, resolving Google Play
	 * purchases, concluding MOAS transactions.
	 * 
	 * @return {@code true} if manual licensing tasks can be executed by this application.
	 */
	public final boolean isLicenseCheckAllowed() {
		boolean result = false;
		ComponentName callerName;
		ActivityInfo props = null;

		try {
			// Manual licensing is allowed only if the ManualLicense activity is declared and
			// INTERNET is granted.
			callerName = new ComponentName(this, ManualLicense.class);
			props = super.getPackageManager().getActivityInfo(callerName, 0);
		} catch (PackageManager.NameNotFoundException pnf) {
			// the activity is not available
			props = null;
		} catch (Throwable e) {
			// ignore all exceptions, since getActivityInfo() is not documented
			log.warnThrowable("Error while resolving " + ManualLicense.class, e, new Object[0]);
			props = null;
		}
		if (props != null) {
			result = getSettings().application.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		}

		// The non-short-circuit | always calls hasMoasFeatures(). MOAS features allow license
		// checks even when the activity or permission is missing.
		return configHolder != null ? result | configHolder.hasMoasFeatures() : result;
	}

	/**
	 * This method loads the preferences file from external storage or from the managed app configuration and applies the
	 * contained preferences.
	 */
	public void loadPreferences() {// NOPMD
		// Store and admin are created once and reused on every later load.
		if (sharedStore == null) {
			sharedStore = new PreferenceStore(this);
		}
		PreferenceStore store = sharedStore;
		if (PreferencesAdmin.instance == null) {
			PreferencesAdmin.instance = new PreferencesAdmin(this, store, this);
		}
		PreferencesAdmin admin = PreferencesAdmin.instance;

		// Filters must be in place before the file is loaded.
		checkPreferenceFilters(admin);

		PreferencesFile prefsFile = admin.preferencesFile;
		Context context = admin.context;
		AppSettings appConfig = admin.backupManager;
		String error;
		boolean fromAppConfig;
		if (appConfig != null) {
			TAppConfigCallback callback = appConfig.configCallback;
			Context callbackContext = callback.contextRef.get();
			if (callbackContext != null) {
				try {
					// The receiver is unregistered while the restrictions are read and registered
					// again afterwards. IllegalArgumentException means it was not registered.
					callbackContext.unregisterReceiver(callback);
				} catch (IllegalArgumentException e) {
					// receiver was not registered
				}
			}
			ManagedConfig restrictions = appConfig.configManager;
			restrictions.refreshRestrictions();
			if (restrictions.isConfigValid()) {
				boolean hasRestrictions;
				synchronized (restrictions) {
					BaseBundle values = restrictions.restrictions;
					hasRestrictions = values != null && !values.isEmpty();
				}
				if (hasRestrictions) {
					BaseBundle bundle = restrictions.getRestrictions().getBundle("milerio.settings");
					if (bundle != null) {
						String xml = bundle.getString("preferencesXml");
						// Surrounding whitespace is trimmed. A missing key leaves pendingXml null,
						// so nothing is imported from the app configuration.
						appConfig.pendingXml = xml != null ? xml.trim() : xml;
					}
				}
			}
			// The status is reset on each load. Later steps only set it while it is still
			// NOT_INIT, so the first outcome wins.
			appConfig.importResult = ImportResult.NOT_INIT;
			appConfig.statusMessage = null;
			callback.register();
			fromAppConfig = restrictions.isConfigValid() && appConfig.pendingXml != null;
			error = "";
			if (fromAppConfig) {
				// write the preferences of the app configuration into the cache directory
				try {
					String xml = appConfig.pendingXml;
					// Cleared before writing so the same XML is not written again on a later load.
					appConfig.pendingXml = null;
					FileUtils.writeString(new File(context.getCacheDir(), prefsFile.fileName), xml);
				} catch (IOException e) {
					error = e.getLocalizedMessage();
					if (appConfig.importResult == ImportResult.NOT_INIT) {
						appConfig.importResult = ImportResult.ERR_INTERNAL;
						appConfig.statusMessage = e.getMessage();
					}
				}
			}
		} else {
			error = "";
			fromAppConfig = false;
		}

		prefsFile.resolveFile();
		String absolutePath = prefsFile.file.getAbsolutePath();
		String importedPath = absolutePath + ".imported";
		File source = prefsFile.file;
		boolean fileExists = source != null && source.exists();
		boolean changed = false;
		boolean loaded = false;
		// A failed write skips loading altogether.
		if (error.length() == 0) {
			Logger adminLog = PreferencesAdmin.log;
			PreferenceStore adminStore = admin.storage;
			try {
				// Snapshots taken before and after loading tell whether the app configuration
				// changed any value. They are only taken for app-config imports.
				PropertyGroup before = fromAppConfig ? admin.collectPreferences(adminStore) : null;
				admin.loadPreferences(prefsFile);
				loaded = true;
				if (fromAppConfig) {
					prefsFile.deleteFile();
					changed = !before.equals(admin.collectPreferences(adminStore));
				} else {
					// A file from storage is renamed so it is not imported again, e.g. "prefs.xml"
					// becomes "prefs.xml.imported". Both paths are scanned so the rename shows up
					// in the media index.
					FileUtils.rename(absolutePath, importedPath);
					MediaScannerConnection.scanFile(context, new String[] { absolutePath, importedPath }, null, null);
					changed = false;
				}
			} catch (PreferenceException e) {
				error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
				adminLog.error("PreferencesAdmin.loadPreferences: No properties loaded\n%s", e.getMessage());
				adminLog.notice("Load preferences failed");
				changed = false;
			} catch (IOException e) {
				adminLog.error("PreferencesAdmin.loadPreferences: Failed to rename file\nfrom: %1$s\nto: %2$s:\nerror: %3$s",
						absolutePath, importedPath, e.getMessage());
				adminLog.notice("Load preferences: Couldn't mark file as imported");
				changed = false;
			}
		}

		if (loaded) {
			String message;
			if (fromAppConfig) {
				if (changed) {
					// OK is recorded only at INFO report level. Otherwise the status stays
					// NOT_INIT and nothing is reported.
					if (appConfig.level == LogLevel.INFO) {
						if (appConfig.importResult == ImportResult.NOT_INIT) {
							appConfig.importResult = ImportResult.OK;
							appConfig.statusMessage = null;
						}
					}
					message = context.getString(R.string.commons_preferences_import_preferences_appconfig_message);
				} else {
					// An unchanged app configuration gives no toast.
					message = null;
				}
			} else {
				message = context.getString(R.string.commons_preferences_import_preferences_message, prefsFile.fileName);
			}
			if (message != null) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		} else if (fileExists && error.length() > 0) {
			String message;
			if (fromAppConfig) {
				if (appConfig.importResult == ImportResult.NOT_INIT) {
					appConfig.importResult = ImportResult.ERR_LOAD_FAILED;
					appConfig.statusMessage = error;
				}
				message = context.getString(R.string.commons_preferences_import_preferences_appconfig_error, error);
			} else {
				message = context.getString(R.string.commons_preferences_import_preferences_error, error);
			}
			if (message != null) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		// report the import state of the app configuration
		if (fromAppConfig) {
			ImportResult status = appConfig.importResult;
			if (status != ImportResult.NOT_INIT) {
				FeedbackSender sender = appConfig.settingsStore;
				if (ImportResult.isParameterRequired(status)) {
					// For statuses with a parameter, the message template is filled with
					// statusMessage.
					sender.addFeedback("milerio.settings", String.format(ImportResult.getMessage(appConfig.importResult), appConfig.statusMessage));
				} else {
					sender.addFeedback("milerio.settings", ImportResult.getMessage(appConfig.importResult));
				}
				// The task gets a copy because pendingStates is cleared right after handing it to
				// the executor.
				HashSet states = new HashSet<>(sender.pendingFeedback);
				StateReporter reporter = sender.reporter;
				FeedbackSendTask task = new FeedbackSendTask(reporter, states, sender, 2);
				reporter.executor.execute(task);
				sender.pendingFeedback.clear();
			}
		}
	}

	/* (non-Javadoc)
	 * @see app.prefs.PreferencesCallback#beginLoad() */
	@Override
	public void beginLoad() {
		// empty default implementation
	}

	/* (non-Javadoc)
	 * @see app.prefs.PreferencesCallback#endLoad() */
	@Override
	public void endLoad() {
		// empty default implementation
	}

	/**
	 * This method checks if all mandatory preference filters have been added to the <code>PreferencesAdmin</code>.
	 * The default implementation only logs a warning.
	 * 
	 * @param admin
	 *            Reference to the <code>PreferencesAdmin</code> <u>before</u> loading the preferences file.
	 */
	public void checkPreferenceFilters(PreferencesAdmin admin) {
		// Subclasses override this to add their mandatory filters. It runs before the preferences
		// file is loaded.
		log.warn("Initialization Warning: No preference filters defined!", new Object[0]); // NOI18N
	}

	public final void shutdownServices() {
		// Starts the IAB manager and license validation when present. Without an app config,
		// nothing happens.
		if (configHolder != null) {
			IabManager moas = configHolder.moas;
			if (moas != null) {
				moas.startup();
			}
			LicenseManager updater = configHolder.updater;
			if (updater != null) {
				updater.startValidation(false);

			}
		}
	}

}
