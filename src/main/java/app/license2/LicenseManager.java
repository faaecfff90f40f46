package app.license2;

import android.content.Context;
import android.net.Uri;

import app.logging.Logger;
import app.logging.LoggerProvider;
import util.UriFileCopier;
import util.UriNameResolver;
import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;
import settings.SslSettings;
import licensing.ActivationFile;
import licensing.LicenseFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * LicenseManager runs MOAS license and activation file queries on a single background thread.
 */
public final class LicenseManager implements ValidationListener {

    public static final Logger logger = LoggerProvider.getLogger("Acme MOAS Licensing");

    public final SslSettings sslSettings;

    public final BillingManager config;
    public final TApplication app;

    public final BackoffTimer licenseBackoff;
    public final BackoffTimer activationBackoff;

    /**
     * One worker thread runs controllers one at a time, in submission order, off the caller's
     * thread.
     */
    public final ExecutorService executor;
    /**
     * Last submitted controller, or null before the first query. isTaskRunning reads it to refuse
     * a second query while one is still active.
     */
    public Future pendingTask;
    /**
     * Set once any query has been submitted and never cleared in this class.
     */
    public boolean taskStarted;

    public final QueryBroadcaster notifier;

    public final BillingManager callback;

    /** The licence manager of the app's billing manager, or null when it has no MOAS feature. */
    public static LicenseManager instance;

    /**
     * Default constructor setting up the file storage and backoff parameters.
     *
     * @param config Reference to the billing manager providing app and MOAS access
     * @param licenseAutoDownload Flag indicating whether the license file is used
     * @param activationAutoSync Flag indicating whether the activation file is used
     * @param callback Second billing manager reference kept by this instance
     */
    public LicenseManager(BillingManager config, boolean licenseAutoDownload, boolean activationAutoSync, BillingManager callback) {
        this.config = config;
        app = config.getApplication();

        // Settings
        sslSettings = new SslSettings(0);
        sslSettings.application = app;
        sslSettings.licenseEnabled = licenseAutoDownload;
        sslSettings.activationEnabled = activationAutoSync;

        // Initialize license file storage (create internal storage location)
        String fileName = app.getString(R.string.commons_MOAS_licenseFile);
        LicenseFile storage = new LicenseFile(config.getApplication(), fileName, logger);
        // The storage is reset before the name is applied, so its file is resolved from the
        // resource name. A null file leaves path null.
        storage.reset();
        storage.applyFileName(fileName);
        File licenseLocation = storage.internalFile;
        storage.m_sBaseDir = licenseLocation == null ? null : licenseLocation.getAbsolutePath();
        sslSettings.licenseFile = storage;

        // Initialize activation file storage (create internal storage location)
        fileName = app.getString(R.string.commons_MOAS_activationFile);
        // Set up the same way as the license storage, for the activation file.
        ActivationFile af = new ActivationFile(config.getApplication(), fileName, logger);
        af.reset();
        af.applyFileName(fileName);
        File activationLocation = af.internalFile;
        af.m_sBaseDir = activationLocation == null ? null : activationLocation.getAbsolutePath();
        sslSettings.activationFile = af;

        // No license record yet
        sslSettings.record = null;

        // License backoff timer (7 days / 1 day in ms)
        licenseBackoff = new BackoffTimer(604800000L, 86400000L);

        // Activation backoff timer (6 hours / 2 hours in ms)
        activationBackoff = new BackoffTimer(21600000L, 7200000L);

        executor = Executors.newSingleThreadExecutor();
        pendingTask = null;
        taskStarted = false;

        notifier = new QueryBroadcaster(app);

        this.callback = callback;
        instance = this;
    }

    /** Keeps the record of a finished query and tells the app: the licence applied, or the error. */
    @Override
    public final void onValidationDone(LicenseRecord record, String error) {
        sslSettings.record = record;
        if (error != null) {
            notifier.broadcastError(error);
        } else {
            notifier.sendMoasLicenseApplied();
        }
    }

    /** True while the app's licence manager runs a query. */
    public static boolean isQueryRunning() {
        final LicenseManager manager = instance;
        return manager != null && manager.isTaskRunning();
    }

    public static boolean isIabLicense() {
        final BillingManager billing = BillingManager.instance;
        return billing != null && billing.hasIabFeatures();
    }

    public static boolean isMoasLicense() {
        final BillingManager billing = BillingManager.instance;
        return billing != null && billing.hasMoasFeatures();
    }

    /** True when the app takes an activation code (typed in or from the activation file). */
    public static boolean needsActivation() {
        final BillingManager billing = BillingManager.instance;
        return billing != null && billing.hasMoasActivation();
    }

    /** True when the app takes a licence file. */
    public static boolean needsMoasFile() {
        final BillingManager billing = BillingManager.instance;
        return billing != null && billing.hasMoasLicense();
    }

    /**
     * Import MOAS file (license or activation).
     *
     * @param uri Content URI of authorization file to import
     *
     * @return True if the given file has been accepted by the license manager for installation
     *
     * @throws IOException May be thrown on I/O errors copying the file
     * @throws IllegalArgumentException If the file is not an accepted license or activation file
     */
    public final boolean importLicenseFile(Uri uri) throws IOException {
        boolean started = false;

        Context context = app;
        BillingManager manager = config;

        // A null uri skips the copy and ends in the IllegalArgumentException below.
        if(uri != null) {
            String f1 = context.getString(R.string.commons_MOAS_licenseFile);
            String f2 = context.getString(R.string.commons_MOAS_activationFile);
            String name = UriNameResolver.resolveName(context, uri);
            // The display name must equal the configured file name exactly, and the matching MOAS
            // feature must be enabled on the billing manager. The license name is checked first.
            if (manager.hasMoasLicense() && f1.equals(name)) {
                // The file is copied into the cache directory before any query is queued, so the
                // copy stays even when no query starts.
                File internalStorage = new File(context.getCacheDir(), f1);
                UriFileCopier.copy(context, uri, internalStorage);
                started = true;
            } else if (manager.hasMoasActivation() && f2.equals(name)) {
                File internalStorage = new File(context.getCacheDir(), f2);
                UriFileCopier.copy(context, uri, internalStorage);
                started = true;
            }
        }

        // Throw exception on invalid file name
        if(!started) {
            String f1 = context.getString(R.string.commons_MOAS_licenseFile);
            String f2 = context.getString(R.string.commons_MOAS_activationFile);
            String msg;
            // The message names whichever files this app accepts: both, only the license, or
            // otherwise the activation file.
            if(manager.hasMoasLicense() && manager.hasMoasActivation()) {
                msg = context.getString(R.string.commons_moas_licensing__toast_activation_or_license_file_required, f1, f2);
            } else if(manager.hasMoasLicense()) {
                msg = context.getString(R.string.commons_moas_licensing__toast_license_file_required, f1);
            } else {
                msg = context.getString(R.string.commons_moas_licensing__toast_activation_file_required, f2);
            }
            throw new IllegalArgumentException(msg);
        }

        // Import
        if(started) {
            LicenseFile licenseStorage = sslSettings.licenseEnabled ? (LicenseFile) sslSettings.licenseFile : null;
            ActivationFile activationStorage = sslSettings.activationEnabled ? (ActivationFile) sslSettings.activationFile : null;
            started = false;
            // While a query is still running, nothing is queued and false is returned; no
            // exception is thrown in that case.
            if (!isTaskRunning()) {
                LicenseState state = new LicenseState(ActivationMode.MoasFile);
                state.loadResult = licenseStorage;
                state.syncResult = activationStorage;
                state.ready = true; // Files already copied to internal storage in import phase
                state.pollTimer = licenseBackoff;
                state.retryTimer = activationBackoff;
                LicenseController controller = new LicenseController((TApplication) sslSettings.application, state, this);
                pendingTask = executor.submit(controller);
                started = pendingTask != null;
                if (started) {
                    taskStarted = true;
                    notifier.sendMoasQueryStarted();
                }
            }
        }
        return started;
    }

    /**
     * Checks whether the activation record shows a valid license.
     *
     * @return True if the current activation record has type 67 or 84
     */
    public final boolean hasValidLicense() {
        // A null record or a null activation counts as no valid license.
        LicenseRecord record = (LicenseRecord) sslSettings.record;
        LicenseInfo active = record != null ? record.activation : null;
        return active != null && (active.type == 67 || active.type == 84);
    }

    /**
     * Cancels a running query. The executor stays alive, so a later query can start again.
     */
    public final synchronized void dispose() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    /**
     * Checks whether a query task has been started and is neither done nor cancelled.
     *
     * @return True if a MOAS query task is currently running
     */
    public final boolean isTaskRunning() {
        // A finished or cancelled future lets a new query start, as does null before the first
        // query.
        return pendingTask != null && !pendingTask.isDone() && !pendingTask.isCancelled();
    }

    /**
     * Start validation.
     *
     * @param autoSync Value passed to the query state's ready flag
     */
    public final void startValidation(boolean autoSync) {
        LicenseFile licenseStorage = sslSettings.licenseEnabled ? (LicenseFile) sslSettings.licenseFile : null;
        ActivationFile activationStorage = sslSettings.activationEnabled ? (ActivationFile) sslSettings.activationFile : null;
        if (!isTaskRunning()) {
            LicenseState state = new LicenseState(ActivationMode.Auto);
            state.loadResult = licenseStorage;
            state.syncResult = activationStorage;
            state.pollTimer = licenseBackoff;
            state.retryTimer = activationBackoff;
            // Unlike a file import, ready here follows the caller's flag instead of being forced
            // to true.
            state.ready = autoSync;
            LicenseController controller = new LicenseController((TApplication) sslSettings.application, state, this);
            pendingTask = executor.submit(controller);
            if (pendingTask != null) {
                taskStarted = true;
                notifier.sendMoasQueryStarted();
            }
        }
    }

}
