package app.prefs;

import android.content.Context;

import appsupport.AppConfigListener;
import appsupport.FeedbackSender;
import appsupport.ManagedConfig;
import app.logging.Logger;
import app.logging.LoggerProvider;
import com.milerio.android.TApplication;
import com.milerio.android.configuration.TAppConfigCallback;

/**
 * Manages the application's settings and reacts to app configuration changes.
 */
public final class AppSettings implements AppConfigListener {

    public static final Logger LOG = LoggerProvider.getLogger("ACME " + AppSettings.class.getSimpleName());

    public static AppSettings instance = null;

    public final TApplication app;
    public final ManagedConfig configManager;
    public final TAppConfigCallback configCallback;
    public final FeedbackSender settingsStore;

    public ImportResult importResult;
    /** The settings XML of the app configuration that waits to be imported, and the detail of the import result. */
    public String pendingXml;
    public String statusMessage;

    public final LogLevel level;

    /**
     * Creates the settings manager and registers for app configuration changes.
     */
    public AppSettings(TApplication app) {
        this.app = app;
        // The ManagedConfig is shared through its static instance and created on first use; its
        // application context backs the settings store and callback.
        if (ManagedConfig.instance == null) {
            ManagedConfig.instance = new ManagedConfig(app);
        }
        configManager = ManagedConfig.instance;
        Context context = configManager.appContext;
        settingsStore = new FeedbackSender(context);

        // NOT_INIT until an import runs; no file is selected yet.
        importResult = ImportResult.NOT_INIT;
        pendingXml = null;
        statusMessage = null;

        level = LogLevel.INFO;

        // Registered last, after every field is assigned, since the callback receives this object
        // and may notify it.
        configCallback = new TAppConfigCallback(context, this);
        configCallback.register();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAppConfigChanged() {
        LOG.info("onAppConfigChanged()");
        // Each configuration change reloads all preferences.
        app.loadPreferences();
    }


}
