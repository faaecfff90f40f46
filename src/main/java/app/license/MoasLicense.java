/*
 * Implements License for MOAS keys taken from a license file, from the app configuration, or from
 * a server using an activation key. The constructor restores state from the shared LicenseManager
 * and from shared preferences, and picks an initial type from the sources present. validate either
 * checks a license key already held in licenseData directly, or hands the search to its single
 * LicenseAcquisitionTask. That task writes results back into this object's fields and, through
 * saveLicense, into preferences. validUntil holds milliseconds or sentinels: -1 after
 * construction, reset or a key change; -2 when an activation key is needed or an acquisition is
 * running; 0 during a check.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.milerio.android.TApplication;

import java.io.IOException;

import app.logging.Logger;
import app.scan.ui.DispatchingCallback;
import app.util.EnumResolver;
import validation.License;
import validation.LicenseCallback;
import licensing.LicenseFile;
import licensing.LicenseManager;

public final class MoasLicense implements License {

    public final Context context;

    /**
     * Chosen in the constructor from the sources present, then overwritten by the acquisition
     * task; getType returns it.
     */
    public int type;

    public long validUntil;

    public final licensing.MoasLicense licenseData;

    /** The current activation key. */
    public String activationKey;

    public final LicenseFile licenseFile;

    /**
     * The process-wide LicenseManager.instance, shared by every MoasLicense.
     */
    public final LicenseManager appConfig;

    public String appVersion;

    /**
     * One task per instance. Its listener being non-null is what validate treats as an acquisition
     * in progress.
     */
    public final LicenseAcquisitionTask acquisitionTask;

    /**
     * SharedPreferences for AndroidLicense class:
     * - field "activationKey": activation key
     * - field "licenseKey": license key
     * - field "licensee": licensee
     * - field "systemId": system id
     * - field "licenseSource": source of the license data
     * - field "timestamp": time of the last save
     */
    public final SharedPreferences preferences;

    /**
     * May be null, in which case the acquisition task skips the server fetch.
     */
    public final String serverUrl;

    /**
     * Restored from preferences, updated by the acquisition task and persisted by saveLicense.
     */
    public LicenseSource licenseSource;

    public static final Logger log = AndroidLicense.LOG;

    public MoasLicense(final Context context, final String serverUrl, final LicenseFile licenseFile, final licensing.MoasLicense licenseData) {
        this.licenseData = licenseData;
        this.serverUrl = serverUrl;
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: server URL='%s'", serverUrl);
        this.licenseFile = licenseFile;
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: license file name='%s'", licenseFile.m_sBaseDir);

        final TApplication applicationContext = (TApplication) context.getApplicationContext();

        // Created on first use with the application context, so later instances reuse it.
        if (LicenseManager.instance == null) {
            LicenseManager.instance = new LicenseManager(applicationContext);
        }

        this.appConfig = LicenseManager.instance;
        // The configuration must be restored before the source checks below read it.
        this.appConfig.restoreState();

        // license file first, then activation, then license data from the app configuration, else manual
        if (this.licenseFile.hasFile()) {
            this.type = 70;
        } else if (this.appConfig.hasActivation()) {
            this.type = 84;
        } else if (this.appConfig.licenseData.second != null || this.appConfig.licenseData.third != null) {
            this.type = 67;
        } else {
            this.type = 77;
        }

        this.acquisitionTask = new LicenseAcquisitionTask(this);

        // version
        this.appVersion = null;

        try {
            // versionName, a comma and versionCode, e.g. "1.2" and 5 give "1.2,5". Any failure
            // leaves "?".
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = pi.versionName + ',' + pi.versionCode;
        } catch (final Throwable t) {
            this.appVersion = "?";
        }

        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: version='%s'", this.appVersion);

        this.context = context;
        // Mode 0 is MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("com.milerio.license.android.AndroidLicense", 0);
        this.activationKey = this.preferences.getString("activationKey", null);
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: activation key='%s'", MoasLicense.mask(this.activationKey));

        final TApplication application = (TApplication) context.getApplicationContext();

        String sSystemId = this.preferences.getString("systemId", null);

        // A saved systemId wins; the application's device identifier is used only when none was
        // saved.
        if (sSystemId == null) {
            sSystemId = application.getDeviceIdentifier();
        }

        this.licenseData.m_tSystemId = sSystemId;
        this.licenseData.m_tLicensee = this.preferences.getString("licensee", null);
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: licensee='%s'", this.licenseData.m_tLicensee);
        final String sKey = this.preferences.getString("licenseKey", null);
        this.licenseData.setLicenseKey(sKey);
        // Starts at -1 whatever key was saved, so the first validate always checks.
        this.validUntil = -1L;
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: license key(preferences)='%s'", MoasLicense.mask(sKey));
        // Unknown serves both as the default for a missing entry and as the fallback given to
        // parseEnum.
        this.licenseSource = EnumResolver.parseEnum(LicenseSource.class, this.preferences.getString("licenseSource", LicenseSource.Unknown.name()), LicenseSource.Unknown);
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense: loaded from app config='%s'", this.licenseSource);
    }

    /** Hides a secret value in log output. */
    static String mask(final String value) {
        // Null stays null, so logs still show whether a value exists without showing it.
        return value == null ? null : "***";
    }

    /**
     * Save license data to the Android shared preferences.
     *
     * @param sActivationKey the activation key
     * @param sKey           the license key
     * @param sLicensee      the licensee
     * @return <code>true</code> on success.
     */
    public static boolean saveLicense(
        final MoasLicense instance,
        final String sActivationKey,
        final String sKey,
        final String sLicensee,
        final String systemId,
        final LicenseSource licenseSource) {
        // All six entries go in one synchronous commit, and putString with null removes that
        // entry. licenseSource must not be null because name() is called on it. The key held in
        // licenseData follows the commit: sKey on success, null on failure.
        final SharedPreferences.Editor preferencesEditor = instance.preferences.edit();
        preferencesEditor.putString("activationKey", sActivationKey);
        preferencesEditor.putString("licenseKey", sKey);
        preferencesEditor.putString("licensee", sLicensee);
        preferencesEditor.putString("systemId", systemId);
        preferencesEditor.putString("licenseSource", licenseSource.name());
        preferencesEditor.putLong("timestamp", System.currentTimeMillis());
        final boolean lbSuccess = preferencesEditor.commit();
        instance.licenseData.setLicenseKey(lbSuccess ? sKey : null);

        return lbSuccess;
    }

    @Override
    public void dispose() {
        // nothing to do currently
    }

    /**
     * Three outcomes. With no activation key while one is needed, it sets -2 and reports. A held
     * key with nothing changed is validated directly. Otherwise acquisition starts, or returns
     * false if one is already running.
     */
    @Override
    public boolean validate(final LicenseCallback listener) {
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.validate - IN");

        boolean bFuture = false;

        // The activation key is needed only when there is neither an internal license file nor a
        // licensed configuration; that check also synchronizes the file and restores the
        // configuration.
        if (this.activationKey == null && this.checkActivationKeyNeeded()) {
            this.licenseData.setLicenseKey(null);
            this.validUntil = -2;
            listener.onValidationDone(this, "No activation key", null);
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.validate - NO activation key!");
        } else {
            final String licenseKey = this.licenseData.m_tLicenseKey;

            // Fast path: a held key with no file sync, no external file change and no
            // configuration change is validated in place through a DispatchingCallback.
            if ((licenseKey != null) && !this.licenseFile.synced && !this.licenseFile.isExternalFileChanged() && !this.appConfig.configChanged) {
                MoasLicense.log.trace("LIC: AcquisitionMoasLicense.validate - validating!");
                this.validUntil = 0;
                return this.licenseData.validate(new DispatchingCallback(14, this, listener));
            }

            this.validUntil = 0;
            // Cleared here so that after acquisition the next validate can take the fast path.
            this.appConfig.configChanged = false;
            final AsyncTask.Status ts = this.acquisitionTask.getStatus();

            // Either signal counts as a running acquisition. validUntil was just set to 0, so this
            // branch always leaves it at -2.
            if (ts == AsyncTask.Status.RUNNING || this.acquisitionTask.listener != null) {
                bFuture = this.validUntil == 0;

                if (bFuture) {
                    this.validUntil = -2;
                }

                MoasLicense.log.notice("Acquisition thread running: stop you!");
                MoasLicense.log.trace("LIC: AcquisitionMoasLicense.validate - stop thread!");

                return false;
            }

            // The listener must be in place before execute, because doInBackground reports through
            // it.
            this.acquisitionTask.listener = listener;
            this.acquisitionTask.execute();
            MoasLicense.log.debug("Started the MOAS acquisition thread");
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.validate - start thread!");
        }
        return true;
    }

    @Override
    public void setKey(final String sKey) {
        this.set(sKey);
    }

    @Override
    public long getValidUntil() {
        return this.validUntil;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * True only when neither an internal license file nor a licensed app configuration exists. A
     * failed file synchronization is logged and does not stop the check.
     */
    public boolean checkActivationKeyNeeded() {
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.checkActivationKeyNeeded - IN");

        try {
            this.licenseFile.synchronizeFile();
        } catch (final IOException ioe) {
            MoasLicense.log.notice("Error synchronizing the license file.");
        }

        this.appConfig.restoreState();
        MoasLicense.log.trace("LIC: m_fileLic.hasInternalFile()=%s", this.licenseFile.hasInternalFile());
        MoasLicense.log.trace("LIC: m_appConfig.isLicensed()=%s", this.appConfig.isLicensed());

        return !(this.licenseFile.hasInternalFile() || this.appConfig.isLicensed());
    }

    /** Forgets the stored activation and licence keys; the next validate starts from nothing. */
    public void resetLicense() {
        this.activationKey = null;
        // Keeps the current systemId so the device identity survives the reset.
        MoasLicense.saveLicense(this, null, null, null, this.licenseData.m_tSystemId, LicenseSource.Unknown);
        this.validUntil = -1;
    }

    /** Sets the time the licence is valid until, in milliseconds. */
    public void updateExpirationTime(final long time) {
        this.validUntil = time;
    }

    /**
     * Does nothing when the key is unchanged and an expiration date is set. Otherwise it stores
     * the key, sets validUntil to -1 and clears the held license key, so the next validate
     * acquires again. Example: the same key with m_nExpirationDate 0 still resets. Preferences are
     * only written later by saveLicense.
     */
    public void set(final String sNewActivationKey) {
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.set - IN!");

        final boolean lbSame = this.activationKey == null ? sNewActivationKey == null : this.activationKey.equals(sNewActivationKey);

        if (lbSame && this.licenseData.m_nExpirationDate > 0) {
            MoasLicense.log.debug("Activation key not changed");
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.set - no change!");
            return;
        }

        this.activationKey = sNewActivationKey;
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.set: Activation key= '%s'", MoasLicense.mask(this.activationKey));
        this.validUntil = -1;
        this.licenseData.setLicenseKey(null);
        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.set - reset license key");
    }

    @Override
    public String toString() {
        final StringBuilder lb = new StringBuilder("Acquisition MOAS license (");
        // Adds 1 for an activation key and 2 for a license key, e.g. both give "Acquisition MOAS
        // license (3): " followed by validUntil.
        lb.append((this.activationKey != null ? 1 : 0) + (this.licenseData.m_tLicenseKey != null ? 2 : 0));
        lb.append("): ");
        lb.append(this.validUntil);

        return lb.toString();
    }
}
