package app.license2;

import android.os.Build;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import licensing.ActivationFile;
import licensing.LicenseFile;
import licensing.MoasLicense;

/**
 * One MOAS query, run on the LicenseManager's worker thread: reads the licence key from the
 * licence file or the managed configuration, or else asks the licence server for a licence with
 * the activation code (typed in, from the managed configuration or from the activation file),
 * validates what it got and hands the record to the listener.
 * The polling timers limit the automatic queries; a file import or a typed code always queries.
 */
public final class LicenseController implements Runnable {

    public final TApplication app;
    public final LicenseState state;
    public final ValidationListener listener;

    public LicenseController(TApplication app, LicenseState state, ValidationListener listener) {
        this.app = app;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void run() {
        final boolean forced = state.source != ActivationMode.Auto || state.ready;
        final long now = System.currentTimeMillis();
        final MoasLicense moas = new MoasLicense(app, LicenseManager.logger);
        String code = state.token;
        String error = null;
        try {
            final LicenseFile licenseFile = state.loadResult;
            if (licenseFile != null) {
                licenseFile.locateExternalFile();
            }
            if (code == null && licenseFile != null && licenseFile.hasFile()
                    && (forced || state.pollTimer == null || state.pollTimer.isDue())) {
                licenseFile.synchronizeFile();
                moas.loadLicenseKeyFromFile(licenseFile);
                if (state.pollTimer != null) {
                    state.pollTimer.markChecked(now);
                }
            }
            if (code == null && moas.m_tLicenseKey == null) {
                // the managed configuration: a licence key, else an activation code
                if (licensing.LicenseManager.instance == null) {
                    licensing.LicenseManager.instance = new licensing.LicenseManager(app);
                }
                final licensing.LicenseManager appConfig = licensing.LicenseManager.instance;
                appConfig.restoreState();
                moas.readLicenseKeyFromAppConfig(appConfig);
                if (moas.m_tLicenseKey == null && appConfig.hasActivation()) {
                    code = ((activation.ActivationData) appConfig.licenseData.first).code;
                }
            }
            final ActivationFile activationFile = state.syncResult;
            if (activationFile != null) {
                activationFile.locateExternalFile();
            }
            if (code == null && moas.m_tLicenseKey == null && activationFile != null && activationFile.hasFile()
                    && (forced || state.retryTimer == null || state.retryTimer.isDue())) {
                activationFile.synchronizeFile();
                code = activationFile.loadActivationCode();
                if (state.retryTimer != null) {
                    state.retryTimer.markChecked(now);
                }
            }
            if (moas.m_tLicenseKey == null && code != null) {
                final String device = "dev{" + Build.VERSION.RELEASE + "," + Build.MODEL + "}";
                moas.fetchLicenseFromServer(app.getString(R.string.commons_MOAS_server_url), code, device, "appl{}");
            }
            moas.validate(new validation.LicenseCallback() {
                @Override
                public void onValidationDone(validation.License license, String detail, Throwable t) {
                }
            });
        } catch (Exception e) {
            error = e.getLocalizedMessage();
        }
        final LicenseInfo info = moas.m_tLicenseKey == null ? null
                : new LicenseInfo(moas.m_tType, moas.m_nExpirationDate, moas.m_tLicenseKey, error);
        final s7.CryptoUtil request = new s7.CryptoUtil(code,
                code == null ? RequestState.Unavailable : RequestState.ResponseReceived);
        final LicenseRecord record = new LicenseRecord(info, request);
        record.status = record.getStatus();
        listener.onValidationDone(record, error);
    }
}
