/*
 * Sets up the application: onCreate creates each process-wide singleton once, throwing
 * IllegalStateException if one already exists, then prepares the image cache, custom form folders
 * and web assets, clears leftover cache files, configures the rating prompt, enlarges the cursor
 * window and enqueues the security-provider worker. Preference loading goes through
 * loadPreferences, which either defers to the base class or, when the configuration lock is
 * enabled, builds a shared store and admin and adds filters from checkPreferenceFilters; endLoad
 * loads scan settings into the configuration and refreshes the history.
 */
package com.milerio.android.bluescanner;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.config.StdIoMigration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.media.MediaScannerConnection;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.office.R;

import app.prefs.PreferenceException;
import app.prefs.PreferencesAdmin;

import app.bluetooth.StdIoSettingsHandler;
import app.logging.Logger;
import app.camera.AppRatingHelper;
import app.camera.ImageCache;
import app.camera.MiscUtils;
import camera.Notifications;
import app.connection.HistoryEnvironment;
import app.hardware.HardwareScanners;
import cloudsync.DriveService;
import app.model.ParcelableData;
import app.scan3.ScannerModule;
import app.common.ActivityCallback;
import platform.PlatformCharacteristics;
import app.prefs.PreferenceStore;

import feedback.MediaScanCompletion;

import services.ServiceRegistry;

import stdio.GoogleDriveUploader;

import scanwrapper.ScanWrapperScanners;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import rate.AppRate;

public class TApplicationBase extends TApplication {

	/**
	 * Matches only the exact codes "de", "en" and "es"; any other value, including a longer code
	 * such as "de_DE", gets the generic video URL.
	 */
	public final String getPairingVideoUrl() {
		switch (getLocaleCode()) {
			case "de":
				return getString(R.string.fragment_wizard__pair_addin__btVideo_url_de);
			case "en":
				return getString(R.string.fragment_wizard__pair_addin__btVideo_url_en);
			case "es":
				return getString(R.string.fragment_wizard__pair_addin__btVideo_url_es);
			default:
				return getString(R.string.fragment_wizard__pair_addin__btVideo_url);
		}
	}

	@Override
	public final void beginLoad() {
		ScannerPreferences.migrationVersion = -1;
	}

	@Override
	public final void checkPreferenceFilters(PreferencesAdmin admin) {
		ActivityCallback registry = ActivityCallback.getInstance();
		// Iterates over a copy of the registered modules rather than the registry's live map.
		List<ScannerModule> modules = new ArrayList<>(registry.modules.values());
		for (ScannerModule module : modules)
			try {
				admin.addFilter(module.createController(this));
				logDebug("Loaded PreferencesFilter of " + module.getModuleName());
			} catch (PreferenceException e) {
				log.warn(e.getMessage());
			}

		try {
			// Adds the standard I/O settings migration at version 1, keyed by the handler's
			// version key; it needs the application context before being added.
			StdIoMigration e = new StdIoMigration("STDIO", 1, StdIoSettingsHandler.versionKey);
			e.context = this.getApplicationContext();
			admin.addFilter(e);
		} catch (PreferenceException e) {
			log.warn(e.getMessage());
		}

		try {
			// Default scanner preferences are added after the module and migration filters.
			admin.addFilter(ScannerPreferences.createDefaults(this));
		} catch (PreferenceException e) {
			log.warn(e.getMessage());
		}
	}

	@Override
	public final void endLoad() {
		// Loads scan settings into the configuration, then refreshes the history state and flushes
		// it.
		AppConfiguration.getInstance().loadScanSettings();

		HistoryEnvironment.getInstance().historyState.refresh();
		HistoryEnvironment.getInstance().flush();
	}

	@Override
	public final void onCreate() {
		ServiceRegistry registry = new ServiceRegistry();
		registry.context = getApplicationContext();
		registry.provider = null;
		registry.callback = null;
		// Each singleton below is guarded the same way, so onCreate can run only once per process;
		// a second run throws here before creating anything new.
		if (PlatformCharacteristics.instance != null) {
			throw new IllegalStateException("Internal Error: PlatformCharacteristics instance created more than once!");
		}
		PlatformCharacteristics characteristics = new PlatformCharacteristics();
		characteristics.serviceRegistry = registry;
		PlatformCharacteristics.instance = characteristics;

		if (ScanWrapperScanners.instance != null) {
			throw new IllegalStateException("Internal Error: ScanWrapperScanners instance created more than once!");
		}
		ScanWrapperScanners.instance = new ScanWrapperScanners(this);

		if (HardwareScanners.instance != null) {
			throw new IllegalStateException("Internal Error: HardwareScanners instance created more than once!");
		}
		HardwareScanners.instance = new HardwareScanners(this);

		if (AppConfiguration.instance != null) {
			throw new IllegalStateException("Internal Error: Configuration instance created more than once!");
		}
		AppConfiguration.instance = new AppConfiguration(this);

		if (Notifications.instance != null) {
			throw new IllegalStateException("Internal Error: Notifications instance created more than once!");
		}
		Notifications.instance = new Notifications(this);

		if (DriveService.instance != null) {
			throw new IllegalStateException("Internal Error: MicroSheetsClient instance created more than once!");
		}
		DriveService client = new DriveService(this);
		client.provider.scopes = GoogleDriveUploader.SCOPES;

		if (HistoryEnvironment.instance != null) {
			throw new IllegalStateException("Internal Error: GlobalHistoryEnvironment instance created more than once!");
		}
		HistoryEnvironment.instance = new HistoryEnvironment(this);

		// The base class setup runs only after the platform, scanner, configuration, notification
		// and history singletons exist.
		super.onCreate();

        File appFilesDirectory = getFilesDir();
        File cacheDirectory = getCacheDir();
        File imageFilesDirectory = new File(cacheDirectory, "images");

        Context context = getApplicationContext();
        if (ImageCache.instance != null) {
			throw new IllegalStateException("Internal Error: ImageFileManager instance created more than once!");
		}
        (ImageCache.instance = new ImageCache(context, imageFilesDirectory)).deleteAll();

        File customFormsDirectory = new File(appFilesDirectory, "custom forms");
        Context applicationContext = getApplicationContext();

        if (InputFormManager.instance != null) {
			throw new IllegalStateException("Internal Error: Custom forms instance created more than once!");
		}
		Logger formsLog = InputFormManager.logger;
		// The directory is created only once; on later starts it exists and no placeholder is
		// made.
		if (!customFormsDirectory.exists()) {
			if (!customFormsDirectory.mkdirs()) {
				formsLog.warn("Failed to create custom forms directory");
			} else {
				// Creates a placeholder file and lets the media scanner index it
				String[] paths = new String[1];
				File formsDirectory = new File(customFormsDirectory.toString());
				File tempFile = new File(formsDirectory, "temp");
				try {
					// An IOException here is ignored, so startup continues without the
					// placeholder.
					tempFile.createNewFile();
					paths[0] = tempFile.toString();
					MediaScannerConnection.scanFile(applicationContext, paths, null,
							new MediaScanCompletion(applicationContext, tempFile));
				} catch (IOException ignored) {
				}
			}
		}
		File formsFilesDirectory = applicationContext.getFilesDir();
		File webViewDirectory = new File(formsFilesDirectory, "webview");
		// All three copies share one try, so a failure stops the later copies and skips creating
		// the webview folder, while the forms manager is still created below.
		try {
			MiscUtils.copyAssets(applicationContext, "webform_external/webroot/api", new File(formsFilesDirectory, "api"));
			MiscUtils.copyAssets(applicationContext, "webform_external/webroot/img", new File(formsFilesDirectory, "img"));
			MiscUtils.copyAssets(applicationContext, "webform_external/webroot/style", new File(formsFilesDirectory, "style"));
			if (!webViewDirectory.exists()) {
				webViewDirectory.mkdirs();
			}
		} catch (IOException e) {
			formsLog.warn("Failed to copy custom forms asset files");
		}
		InputFormManager.instance = new InputFormManager(applicationContext, customFormsDirectory, webViewDirectory);

		Logger cacheLog = ParcelableData.logger;
		cacheLog.debug("clearCachedFiles()");
		// Deletes files in the cache folder that the ParcelableData filter accepts; listFiles
		// returns null when the folder cannot be listed, which is skipped.
		File[] cachedFiles = getCacheDir().listFiles(ParcelableData.FACTORY);
		if (cachedFiles != null) {
			for (File cachedFile : cachedFiles) {
				cacheLog.debug("  - " + cachedFile.getName());
				cachedFile.delete();
			}
		}

		// True exactly when license checks are not allowed; passed to the rating helper as its
		// second constructor argument.
		final boolean bPlayStore = !((TApplication) getApplicationContext()).isLicenseCheckAllowed();
		if (AppRatingHelper.instance != null) {
			throw new IllegalStateException("Internal Error: AppRating instance created more than once!");
		}
		try {
			// Uses reflection with setAccessible so a non-public (Context, boolean) constructor
			// can be called; every reflection failure becomes IllegalStateException and aborts
			// onCreate.
			Constructor<AppRatingHelper> constructor = AppRatingHelper.class.getDeclaredConstructor(Context.class, boolean.class);
			constructor.setAccessible(true);
			(AppRatingHelper.instance = constructor.newInstance(this, bPlayStore)).reset();
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("Internal Error: No matching constructor for parameter list (Context ctx, boolean bRatingAvailable) available.",
					e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Internal Error: Type cannot be created.", e);
		} catch (InstantiationException e) {
			throw new IllegalStateException("Internal Error: Type cannot be created.", e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Internal Error: Type cannot be created.", e);
		}

		AppRatingHelper rating = AppRatingHelper.instance;
		// The rate prompt is configured only when the helper reports rating as available, copying
		// its timing and dialog texts into AppRate.
		if (rating.ratingAvailable) {
			AppRate appRate = AppRate.with(rating.context);
			appRate.installDays = rating.installDays;
			appRate.launchTimes = 0;
			appRate.remindInterval = rating.remindInterval;
			boolean showNeutralButton = rating.showNeutralButton;
			AppRate.DialogOptions options = appRate.options;
			options.showNeutralButton = showNeutralButton;
			options.title = rating.title;
			options.message = rating.message;
			options.positiveText = rating.rateButtonText;
			options.neutralText = rating.laterButtonText;
			options.negativeText = rating.neverButtonText;
			Reference viewReference = rating.dialogRef;
			if (viewReference != null && viewReference.get() != null) {
				throw new ClassCastException();
			}
			options.view = new WeakReference<>(null);
			Context rateContext = appRate.context;
			// Records the first launch date and counts the launches
			if (AppRate.getPreferences(rateContext).getLong("android_rate_install_date", 0L) == 0L) {
				SharedPreferences.Editor editor = AppRate.getPreferences(rateContext).edit();
				editor.putLong("android_rate_install_date", new Date().getTime());
				editor.apply();
			}
			// Counts this start, e.g. a stored 4 becomes 5; the first start stores 1.
			int launchTimes = AppRate.getPreferences(rateContext).getInt("android_rate_launch_times", 0) + 1;
			SharedPreferences.Editor editor = AppRate.getPreferences(rateContext).edit();
			editor.putInt("android_rate_launch_times", launchTimes);
			editor.apply();
		}

		// Enlarges the cursor window to at least 8 MB
		try {
			// Reads and writes the non-public CursorWindow size field by reflection; any failure,
			// such as the field not existing, is ignored and leaves the size as it was.
			Field cursorWindowFieldSize = CursorWindow.class.getDeclaredField("sCursorWindowSize");
			cursorWindowFieldSize.setAccessible(true);

			int maxCursorWindowSize = 8 * 1024 * 1024;

			// Only raises the size: a current value of 2097152 bytes becomes 8388608, while a
			// larger value is kept.
			if (cursorWindowFieldSize.getInt(null) < maxCursorWindowSize) {
				cursorWindowFieldSize.set(null, maxCursorWindowSize);
			}

		} catch (Exception ignored) {
		}

		try {
			// Builds a work request for PatchWorker and enqueues it; an IllegalStateException from
			// this is reported instead of stopping startup.
			final Notifications builder = new Notifications(PatchWorker.class);
			final WorkRequest workRequest = builder.buildWorkRequest();
			WorkManagerImpl.getInstance(this).enqueue(workRequest);
		} catch (IllegalStateException e) {
			reporting.ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public final void loadPreferences() {
		AppConfiguration configuration = AppConfiguration.getInstance();
		// Without the configuration lock the base class loads preferences; with it, a shared store
		// and admin are created on first use and reused, and only the filters are added.
		if (!configuration.lockConfig.isEnabled()) {
			super.loadPreferences();
		} else {
			if (sharedStore == null) {
				sharedStore = new PreferenceStore(this);
			}
			PreferenceStore store = sharedStore;
			if (PreferencesAdmin.instance == null) {
				PreferencesAdmin.instance = new PreferencesAdmin(this, store, this);
			}
			checkPreferenceFilters(PreferencesAdmin.instance);
		}
	}
}
