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
import moas.MOASException;
import moas.MoasLicenseData;

/**
 * Background run that gathers license data from the cached activation key, the app configuration,
 * the license file and the server, in that order. It stores the result and passes the outcome to
 * the listener. One instance exists per MoasLicense.
 */
public final class LicenseAcquisitionTask extends AsyncTask<Void, Void, Long> {

    public final MoasLicense owner;

    /**
     * Must be set before execute(): every outcome path calls it. MoasLicense.validate treats a
     * non-null value as a run in progress.
     */
    public LicenseCallback listener;

    public LicenseAcquisitionTask(final MoasLicense moasLicence) {
        this.owner = moasLicence;
    }

    /**
     * Runs on the worker thread. Returns the final validUntil, which onPostExecute maps to a
     * license state.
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
            // Restore before reading so the configuration checks below see the stored state.
            appConfig.restoreState();
            sActivationKey = outer.activationKey;

            // --- app configuration ---

            final MoasLicenseData licData = outer.licenseData;
            final LicenseManager appConfig2 = outer.appConfig;

            // The do/while(false) is only a block that can be left early with break.
            if (sActivationKey == null) {
                do {
                    if (!appConfig2.isLicenseDataRead()) {
                        break;
                    }

                    MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - app configuration found.");

                    licenseKey = licData.readLicenseKeyFromAppConfig(appConfig2);

                    // No license key in the app configuration, so an activation stored there is
                    // the only other source at this stage.
                    if (licenseKey == null) {
                        if (appConfig2.hasActivation()) {
                            final ActivationData activation = (ActivationData) appConfig2.licenseData.activation;
                            sActivationKey = activation == null ? null : activation.key;
                            outer.activationKey = sActivationKey;
                            outer.type = licData.type;
                            outer.licenseSource = LicenseSource.ActivationConfig;

                            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - Activation read: m_sActivationKey=%s.", MoasLicense.mask(sActivationKey));
                        }

                        break;
                    }

                    licensee = licData.licensee;
                    systemId = licData.systemId;
                    outer.type = licData.type;
                    // An empty licensee maps to SingleDevices, a non-empty one to AllDevices.
                    outer.licenseSource = TextUtils.isEmpty(licensee) ? LicenseSource.LicenseConfig_SingleDevices : LicenseSource.LicenseConfig_AllDevices;

                    MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key read from app config");
                } while (false);
            } else if (outer.licenseSource == LicenseSource.ActivationConfig) {
                // A cached activation key whose source was the configuration gets the same type
                // the constructor assigns when an activation exists.
                outer.type = 84;
                appConfig2.kind = LicenseKind.Activation;

                MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - Activation read from cache: m_sActivationKey=%s.", MoasLicense.mask(sActivationKey));
            }

            // --- license file ---

            final LicenseFile licenseFile = outer.licenseFile;

            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file='%s'", licenseFile.baseDir);

            // The file is consulted only when the app configuration gave no key. Update,
            // synchronize and load must run before the key is read from it.
            if ((licenseKey == null) && licenseFile.hasFile()) {
                MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file found.");

                licenseFile.update();
                licenseFile.synchronizeFile();
                licenseFile.load();

                final File licFile = licenseFile.file;

                // The guard skips building licData.toString() when logging is off.
                if (MoasLicense.log.isEnabled()) {
                    String sFile = licFile == null ? null : licFile.getAbsolutePath();

                    MoasLicense.log.trace(
                        "LIC: Trying to load MOAS license file '%1$s' with this data: '%2$s'",
                        sFile,
                        licData.toString()
                    );
                }

                licenseKey = licData.loadLicenseKeyFromFile(licenseFile);
                licensee = licData.licensee;
                systemId = licData.systemId;
                outer.type = licData.type;
                outer.licenseSource = LicenseSource.LicenseFile;

                if (licenseKey != null) {
                    MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key loaded from file");
                }
            }

            // --- no manual ---

            if ((licenseKey == null) && (outer.type != 84)) {
            	// no configuration, no activation ==> manual configuration
            	MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - neither license file nor app configuration found");
            	// Manual mode is set only when no key was found and the type is not the activation
            	// type.
            	licData.type = 77;
            	outer.type = 77;
                outer.licenseSource = LicenseSource.ActivationManual;
            }

            // --- MOAS server ---

            if ((outer.activationKey != null) && (licenseKey == null)) {
                final String sUrl = outer.serverUrl;

                if (sUrl != null) {
                    // With appVersion "2.1,45" this gives appl{2.1,45,0,2}. The device part is
                    // dev{release,model}.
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

                    // Fails before any network call. The MOASException branch below reports it.
                    if (licData.contextProvider.get().context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
                        throw new MOASException("Internal Error: No internet permissions!");
                    }

					licenseKey = licData.fetchLicenseFromServer(sUrl, outer.activationKey, sDevInfo, sAppInfo);
                    systemId = licData.systemId;

                    if (licenseKey != null) {
                        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key loaded from web'");
                    } else {
                        MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key NOT loaded from web");
                    }
                }
            }

            // --- success ---

            if (MoasLicense.saveLicense(outer, outer.activationKey, licenseKey, licensee, systemId, outer.licenseSource)) {
                final boolean bValid = outer.validate(this.listener);

                if (!bValid) {
                    this.listener.onValidationDone(outer, "No valid activation/license key", null);
                }
            } else {
                outer.validUntil = -1;
                this.listener.onValidationDone(outer, "Error while saving the license data", null);
            }

        } catch (MOASException moe) {

            // An exception with detail ends as -2, one without as -1. The message shown prefers
            // the detail.
            outer.validUntil = moe.detail == null ? -1 : -2;
            this.listener.onValidationDone(outer, moe.detail == null ? moe.getMessage() : moe.detail, moe);
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license failed --> MOASException: %s'", moe.detail == null ? moe.getMessage() : moe.detail);

        } catch (Throwable t) {

            outer.validUntil = -1;
            this.listener.onValidationDone(outer, "MOAS activation key failed", t);
            MoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license failed --> Throwable: %s'", t.getLocalizedMessage());

        }

        // Cleared on every path so MoasLicense.validate can start a new run.
        this.listener = null;

        return outer.validUntil;
    }

    /**
     * Runs on the main thread, which the toasts require. The result is never null because
     * doInBackground always returns a value.
     */
    @Override
    public void onPostExecute(final Long result) {
        final boolean validThisTime = LicenseInfo.stateOf(result.longValue()) == LicenseState.VALID;

        if (validThisTime) {
            Toast.makeText(this.owner.context, R.string.commons_moas_licensing__toast_activation_successful, Toast.LENGTH_LONG).show();
        } else if (!this.owner.appConfig.store.isValid()) {
            Toast.makeText(owner.context, R.string.commons_moas_licensing__toast_app_config_invalid, Toast.LENGTH_LONG).show();
        }

        final LicenseManager appConfig = this.owner.appConfig;
        final long value = result.longValue();
        final LicenseStatus status = LicenseStatus.fromValue(value);

        if (appConfig.status == status) {
            final int comparison = Long.compare(appConfig.validUntil, value);
        }

        // Mirror the final status and validity into the shared LicenseManager before notifying its
        // listeners.
        appConfig.status = status;
        appConfig.validUntil = value;

        this.owner.appConfig.sendAllFeedback();
        super.onPostExecute(result);
    }
}
