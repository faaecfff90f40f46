/*
 * Searches for a MOAS license key on an AsyncTask background thread and reports the outcome to a
 * listener. doInBackground tries the app configuration first (a license key, or else an activation
 * code), then a license file, then a server fetch with the activation key. Along the way it
 * records on the owner which source and type applied, saves the result through
 * MoasLicense.saveLicense and, if that succeeds, validates the owner again with the same listener.
 * listener must be set before execute and is cleared at the end; MoasLicense.validate reads it to
 * tell whether an acquisition is still in progress. onPostExecute shows a toast and pushes the
 * resulting state into the shared LicenseManager.
 */
package app.license;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.milerio.android.bluescanner.office.R;

import java.io.File;

import activation.ActivationData;
import app.license2.LicenseStatus;
import validation.LicenseCallback;
import licensing.LicenseFile;
import licensing.LicenseKind;
import licensing.LicenseManager;
import licensing.LicenseException;

public final class LicenseAcquisitionTask extends AsyncTask<Void, Void, Long> {

    /**
     * The license whose fields this task reads and overwrites from the background thread.
     */
    public final MoasLicense owner;

    /**
     * Set by MoasLicense.validate before execute. While non-null it marks an acquisition in
     * progress.
     */
    public LicenseCallback listener;

    public LicenseAcquisitionTask(final MoasLicense moasLicence) {
        this.owner = moasLicence;
    }

    /**
     * Every outcome, including failures, is reported to the listener rather than thrown, and the
     * method always returns owner.validUntil. A LicenseException gives -2 when it carries details
     * and -1 otherwise; any other Throwable gives -1.
     */
    @Override
    public Long doInBackground(final Void... params) {
        final MoasLicense outer = this.owner;

        try {
            String sActivationKey = null;
            String licensee = null;
            String systemId = null;
            String licenseKey = null;

            // --- cache timestamp ---

            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - reading configuration");

            final LicenseManager appConfig = outer.appConfig;
            // Reloads the configuration so the checks below see its current state.
            appConfig.restoreState();
            sActivationKey = outer.activationKey;

            // --- app configuration ---

            final licensing.MoasLicense licData = outer.licenseData;
            final LicenseManager appConfig2 = outer.appConfig;

            // The app configuration is consulted only when no activation key is cached. The
            // do/while(false) lets each break skip the rest of that block.
            if (sActivationKey == null) {
                do {
                    if (!appConfig2.isLicensed()) {
                        break;
                    }

                    MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - app configuration found.");

                    licenseKey = licData.readLicenseKeyFromAppConfig(appConfig2);

                    if (licenseKey == null) {
                        // The configuration has no license key but has an activation, so its code
                        // becomes the owner's activation key for the server step below.
                        if (appConfig2.hasActivation()) {
                            final ActivationData activation = (ActivationData) appConfig2.licenseData.first;
                            sActivationKey = activation == null ? null : activation.code;
                            outer.activationKey = sActivationKey;
                            outer.type = licData.m_tType;
                            outer.licenseSource = LicenseSource.ActivationConfig;

                            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - Activation read: m_sActivationKey=%s.", MoasLicense.mask(sActivationKey));
                        }

                        break;
                    }

                    licensee = licData.m_tLicensee;
                    systemId = licData.m_tSystemId;
                    outer.type = licData.m_tType;
                    // An empty licensee selects SingleDevices, any other value AllDevices.
                    outer.licenseSource = TextUtils.isEmpty(licensee) ? LicenseSource.LicenseConfig_SingleDevices : LicenseSource.LicenseConfig_AllDevices;

                    MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key read from app config");
                } while (false);
            } else if (outer.licenseSource == LicenseSource.ActivationConfig) {
                outer.type = 84;
                appConfig2.kind = LicenseKind.Activation;

                MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - Activation read from cache: m_sActivationKey=%s.", MoasLicense.mask(sActivationKey));
            }

            // --- license file ---

            final LicenseFile licenseFile = outer.licenseFile;

            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file='%s'", licenseFile.m_sBaseDir);

            // The file is tried only when no key came from configuration. Its type and source
            // replace the earlier ones even if loading yields no key.
            if ((licenseKey == null) && licenseFile.hasFile()) {
                MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file found.");

                // Locates the external file, synchronizes it and then loads it, in that order,
                // before internalFile is read.
                licenseFile.locateExternalFile();
                licenseFile.synchronizeFile();
                licenseFile.loadLicense();

                final File licFile = licenseFile.internalFile;

                if (MoasLicense.log.isEnabled()) {
                    String sFile = licFile == null ? null : licFile.getAbsolutePath();

                    MoasLicense.log.trace(
                        "LIC: Trying to load MOAS license file '%1$s' with this data: '%2$s'",
                        sFile,
                        licData.toString()
                    );
                }

                licenseKey = licData.loadLicenseKeyFromFile(licenseFile);
                licensee = licData.m_tLicensee;
                systemId = licData.m_tSystemId;
                outer.type = licData.m_tType;
                outer.licenseSource = LicenseSource.LicenseFile;

                if (licenseKey != null) {
                    MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key loaded from file");
                }
            }

            // --- no manual ---

            if ((licenseKey == null) && (outer.type != 84)) {
            	// no configuration, no activation ==> manual configuration
            	MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - neither license file nor app configuration found");
            	// Still no key and the type is not 84, so both the data and the owner switch to
            	// manual activation.
            	licData.m_tType = 77;
            	outer.type = 77;
                outer.licenseSource = LicenseSource.ActivationManual;
            }

            // --- MOAS server ---

            if ((outer.activationKey != null) && (licenseKey == null)) {
                // Only an activation key with no license key leads here. A null serverUrl skips
                // the fetch, and licenseKey stays null.
                final String sUrl = outer.serverUrl;

                if (sUrl != null) {
                    // Example: RELEASE "13" and MODEL "X" give "dev{13,X}", and appVersion "1.2,5"
                    // gives "appl{1.2,5,0,2}".
                    final String sDevInfo = "dev{" + Build.VERSION.RELEASE + "," + Build.MODEL + "}";
                    final String sAppInfo = "appl{" + outer.appVersion + "," + 0 + "," + 2 + "}";

                    if (MoasLicense.log.isEnabled()) {
                        MoasLicense.log.trace(
                            "LIC: Retrieving MOAS license from %1$s for %2$s %3$s %4$s",
                            sUrl,
                            licData.toString(),
                            sAppInfo,
                            sDevInfo
                        );
                    }

                    // Checked before any network access, so a missing permission ends up in the
                    // LicenseException handler.
                    if (licData.app.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
                        throw new LicenseException("Internal Error: No internet permissions!");
                    }

					licenseKey = licData.fetchLicenseFromServer(sUrl, outer.activationKey, sDevInfo, sAppInfo);
                    // Only systemId is refreshed from the server response; licensee keeps whatever
                    // an earlier step set.
                    systemId = licData.m_tSystemId;

                    if (licenseKey != null) {
                        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key loaded from web'");
                    } else {
                        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key NOT loaded from web");
                    }
                }
            }

            // --- success ---

            if (MoasLicense.saveLicense(outer, outer.activationKey, licenseKey, licensee, systemId, outer.licenseSource)) {
                // The save runs even when licenseKey is null, storing null keys. Validating again
                // with the same listener may return false, for example when it sees this task
                // still running, and the failure is then reported here.
                final boolean bValid = outer.validate(this.listener);

                if (!bValid) {
                    this.listener.onValidationDone(outer, "No valid activation/license key", null);
                }
            } else {
                // The preferences commit failed, and saveLicense has already cleared the key held
                // in licenseData.
                outer.validUntil = -1;
                this.listener.onValidationDone(outer, "Error while saving the license data", null);
            }

        } catch (LicenseException moe) {

            // Details, when present, decide both the sentinel and the text passed to the listener.
            outer.validUntil = moe.m_tDetails == null ? -1 : -2;
            this.listener.onValidationDone(outer, moe.m_tDetails == null ? moe.getMessage() : moe.m_tDetails, moe);
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license failed --> MOASException: %s'", moe.m_tDetails == null ? moe.getMessage() : moe.m_tDetails);

        } catch (Throwable t) {

            outer.validUntil = -1;
            this.listener.onValidationDone(outer, "MOAS activation key failed", t);
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license failed --> Throwable: %s'", t.getLocalizedMessage());

        }

        // Ends the in-progress marker checked by MoasLicense.validate.
        this.listener = null;

        return outer.validUntil;
    }

    /**
     * Runs on the UI thread with the validUntil returned above. A valid result shows a success
     * toast; otherwise an invalid stored configuration shows its own toast.
     */
    @Override
    public void onPostExecute(final Long result) {
        final boolean validThisTime = LicenseInfo.stateOf(result.longValue()) == LicenseState.VALID;

        if (validThisTime) {
            Toast.makeText(this.owner.context, R.string.commons_moas_licensing__toast_activation_successful, Toast.LENGTH_LONG).show();
        } else if (!this.owner.appConfig.store.isConfigValid()) {
            Toast.makeText(owner.context, R.string.commons_moas_licensing__toast_app_config_invalid, Toast.LENGTH_LONG).show();
        }

        final LicenseManager appConfig = this.owner.appConfig;
        final long value = result.longValue();
        final LicenseStatus status = LicenseStatus.fromTimestamp(value);

        if (appConfig.licenseState == status) {
            final int comparison = Long.compare(appConfig.stateTimestamp, value);
        }

        // Stores the status derived from the timestamp together with the raw value, then lets the
        // manager send its feedback.
        appConfig.licenseState = status;
        appConfig.stateTimestamp = value;

        this.owner.appConfig.sendAllFeedback();
        super.onPostExecute(result);
    }
}
