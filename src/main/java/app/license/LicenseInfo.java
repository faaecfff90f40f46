/*
 * Builds the app's default License and caches the expiration time of the last validation, which
 * other classes read through getExpirationTime. acquireLicense creates a fresh license with
 * createDefaultLicense and passes it to validate, which registers this object as the callback.
 * onValidationDone then stores the new expiration, forwards the result to listener and disposes
 * the license. stateOf turns an expiration value into a LicenseState: negative is missing, zero is
 * validation in progress, and a millisecond time is valid or expired depending on whether it is
 * past.
 */
package app.license;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import licensing.LicenseFile;
import app.logging.Logger;
import app.logging.LoggerProvider;
import lvl.CipherPair;
import lvl.LicensePolicy;
import lvl.ObfuscatedPreferences;
import lvl.PolicyStatus;
import validation.DemoLicense;
import validation.License;
import validation.LicenseCallback;

public class LicenseInfo implements LicenseCallback {

    /**
     * Logger for this class
     */
    public static final Logger LOG = LoggerProvider.getLogger("TEC-IT LicenseInfo");

    public final TApplication app;

    public final String licenseFile;

    /**
     * Cached expiration: null until the first acquisition, -1 when no check could be started, 0
     * while a check runs, otherwise the value last read from a license's getValidUntil.
     */
    public Long expiration;

    /**
     * Time of the last re-acquisition that getExpirationTime started for an expired license;
     * limits such attempts to one per hour.
     */
    public long lastAcquisitionTime;

    /**
     * Receives every validation result after expiration has been updated; LicenseValidator sets
     * itself here.
     */
    public LicenseCallback listener;

    public LicenseInfo(TApplication app) {
        this.app = app;
        licenseFile = app.getString(R.string.commons_MOAS_licenseFile);
        LOG.trace("LIC: LicenseInfo: m_sLicenseFile set to '%s'", licenseFile);

        expiration = null;
        lastAcquisitionTime = 0;
        listener = null;
    }

    /**
     * Examples: -1 or -2 give MISSING, 0 gives VALIDATING, and a time one hour from now gives
     * VALID. A time exactly equal to now also counts as VALID.
     */
    public static LicenseState stateOf(long expirationTime) {
        if (expirationTime < 0) {
            return LicenseState.MISSING;
        }
        if (expirationTime == 0) {
            return LicenseState.VALIDATING;
        }
        if (expirationTime >= System.currentTimeMillis()) {
            return LicenseState.VALID;
        }
        return LicenseState.EXPIRED;
    }

    public License createDefaultLicense() {
        TApplication app = this.app;
        // A demo package gets a bare DemoLicense with no AndroidLicense wrapper, and no license
        // file or cipher setup happens.
        if (app.isDemoPackage()) {
            return new DemoLicense();
        }
        licensing.MoasLicense moasContext = new licensing.MoasLicense(app, LOG);
        LOG.trace("LIC: TApplication.createDefaultLicense: Create new Android License");
        String publicKey = app.decryptSetting();
        String serverUrl = app.getString(R.string.commons_MOAS_server_url);
        String fileName = this.licenseFile;
        LicenseFile licenseFile = new LicenseFile(app, fileName, LOG);
        // The license file is reset and given the configured name. Its base directory is then set
        // to the internal file's absolute path, or null when there is no internal file.
        licenseFile.reset();
        licenseFile.applyFileName(fileName);
        File internalFile = licenseFile.internalFile;
        licenseFile.m_sBaseDir = internalFile == null ? null : internalFile.getAbsolutePath();

        AndroidLicense license = new AndroidLicense();
        license.delegate = null;
        license.moasLicense = null;
        license.playLicense = null;
        license.pendingDetail = null;
        boolean isDemo = app.getPackageName().endsWith(".demo");
        Logger licenseLog = AndroidLicense.LOG;
        if (isDemo) {
            license.moasLicense = null;
            license.delegate = new DemoLicense();
            licenseLog.trace("LIC: AndroidLicense - DEMO!");
        } else {
            GooglePlayLicense playLicense = new GooglePlayLicense();
            String packageName = app.getPackageName();
            // The stored Play policy is encrypted with a key derived by password-based derivation
            // from the package name plus the secure android_id setting, using the shared salt,
            // 100000 iterations and 256 bits.
            String androidId = Settings.Secure.getString(app.getContentResolver(), "android_id");
            byte[] salt = GooglePlayLicense.salt;
            CipherPair cipherPair = new CipherPair();
            try {
                // key derived from the package name and the device id
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                char[] password = (packageName + androidId).toCharArray();
                byte[] encoded = factory.generateSecret(new PBEKeySpec(password, salt, 100000, 256)).getEncoded();
                SecretKeySpec keySpec = new SecretKeySpec(encoded, "AES");
                Cipher encryptor = cipherPair.encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Both ciphers use the same key and the same fixed IV, so the decryptor reverses
                // what the encryptor wrote.
                byte[] iv = CipherPair.IV;
                encryptor.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                (cipherPair.decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding")).init(Cipher.DECRYPT_MODE, keySpec,
                        new IvParameterSpec(iv));
            } catch (GeneralSecurityException e) {
                // A missing algorithm or a bad key parameter aborts license creation with an
                // unchecked exception.
                throw new RuntimeException("Invalid environment", e);
            }
            LicensePolicy policy = new LicensePolicy();
            policy.lastResponseTime = 0L;
            SharedPreferences sharedPreferences = app.getSharedPreferences(
                    "com.android.vending.licensing.ServerManagedPolicy", 0);
            ObfuscatedPreferences preferences = new ObfuscatedPreferences(3, sharedPreferences, cipherPair);
            policy.preferences = preferences;
            // The policy is restored from the encrypted preferences; absent entries default to
            // RETRY and to zero for every count and time.
            policy.lastResponse = PolicyStatus.valueOf(preferences.getString("lastResponse", PolicyStatus.RETRY.toString()));
            policy.validityTimestamp = Long.parseLong(preferences.getString("validityTimestamp", "0"));
            policy.retryUntil = Long.parseLong(preferences.getString("retryUntil", "0"));
            policy.maxRetries = Long.parseLong(preferences.getString("maxRetries", "0"));
            policy.retryCount = Long.parseLong(preferences.getString("retryCount", "0"));
            playLicense.policy = policy;
            playLicense.checker = null;
            playLicense.context = app;
            // -1 marks the play license as not yet validated; stateOf reads it as MISSING, and
            // validate takes it as the signal to start a check.
            playLicense.validUntil = -1L;
            playLicense.checker = new com.android.vending.licensing.d_2(playLicense.context, playLicense.policy,
                    publicKey, GooglePlayLicense.log);
            license.playLicense = playLicense;
            license.delegate = playLicense;
            MoasLicense moasLicense = new MoasLicense(app, serverUrl, licenseFile, moasContext);
            license.moasLicense = moasLicense;
            // Same choice as AndroidLicense.setKey: MoasLicense becomes the delegate when it
            // already has an activation key or needs none; otherwise the play license stays.
            if (moasLicense.activationKey == null && moasLicense.checkActivationKeyNeeded()) {
                licenseLog.trace("LIC: AndroidLicense - activation key null!");
            } else {
                license.delegate = moasLicense;
                licenseLog.trace("LIC: AndroidLicense - MOAS license!");
            }
        }
        licenseLog.debug("Android license internal: %s", license.delegate.toString());
        return license;
    }

    public final long getExpirationTime() {
        // The first call acquires a license, and validate always stores a value in expiration
        // before returning, so the unboxing at the return sees a value.
        if (expiration == null) {
            acquireLicense();
        } else if (expiration > 5000 && expiration < System.currentTimeMillis()) {
            long now = System.currentTimeMillis();
            if (now - lastAcquisitionTime > (60 * 60 * 1000)) {
                lastAcquisitionTime = now;
                LOG.info("Starting license acquisition procedure...");
                acquireLicense();
            }
        }
        return expiration;
    }

    @Override
    public void onValidationDone(License license, String detail, Throwable t) {
        // A result whose license reports MISSING is discarded when the cache already holds a valid
        // or expired time and the license type is 66. For example, a cached future time plus a
        // type-66 license returning -1 keeps the cached time.
        LicenseState oldState = LicenseInfo.stateOf(license.getValidUntil());
        boolean ignored = false;
        if (oldState == LicenseState.MISSING) {
            oldState = LicenseInfo.stateOf(this.expiration);
            if (oldState != LicenseState.MISSING && oldState != LicenseState.VALIDATING && //
                    license.getType() == 66) {
                LOG.debug("Ignoring the upgrade in-app billing wrong license");
                ignored = true;
            }
        }

        if (!ignored) {
            switch (license.getType()) {
            default:
                break;
            }
            this.expiration = Long.valueOf(license.getValidUntil());
            LOG.debug("License expiration: %d", Long.valueOf(this.expiration));
        }

        if (LOG.isEnabled()) {            
            LOG.info("License validation: end validation %1$d -> %2$s", this.expiration, detail);           
        }

        // The state is recomputed from the cache, so the warning fires only when the stored value
        // itself is missing, not when a missing result was ignored.
        oldState = LicenseInfo.stateOf(expiration);
        if (oldState == LicenseState.MISSING) {
            LOG.warnThrowable("License validation error while setting data: " + detail, t);            
        }

        // The listener is called before dispose, so it can still query the license during the call
        // but must not keep it afterwards.
        if (this.listener != null) {
            this.listener.onValidationDone(license, detail, t);
        }
        license.dispose();
    }

    public final void acquireLicense() {
        validate(createDefaultLicense());
    }

    public final boolean validate(License license) {
        switch (license.getType()) {
        default:
            break;
        }
        boolean bRetValue = false;
        // Only a license reporting -1 (not yet validated) is checked. Any other value is stored as
        // the expiration, the license is disposed, and false is returned.
        this.expiration = Long.valueOf(license.getValidUntil());
        if (this.expiration == -1) {
            // The cache is set to 0 before starting because the license may call onValidationDone
            // before validate returns, and that call's value must overwrite this one, not be
            // overwritten by it.
            this.expiration = Long.valueOf(0);
            bRetValue = license.validate(this);
            if (!bRetValue) {
                LOG.info("License validation for " + license + " not started!");
                // A check that did not start restores -1, so stateOf reports MISSING.
                this.expiration = Long.valueOf(-1);
            } else if (LOG.isEnabled()) {
                LOG.info("License validation started");
            }
        }

        // On success the license is disposed later, by onValidationDone.
        if (!bRetValue) {
            license.dispose();
        }

        return bRetValue;
    }
}
