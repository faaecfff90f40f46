package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import app.logging.Logger;
import app.logging.LoggerProvider;

import com.milerio.android.TApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public final class DeviceIds {

    public static final Logger LOG = LoggerProvider.getLogger("Device");
    /**
     * Source of the content resolver, system services and permission checks used by the lookups.
     */
    public TApplication application;
    /**
     * The raw values are cached without prefixes. Null or empty means not found yet and forces a
     * new lookup on the next call.
     */
    public String androidId;
    public String serial;
    public String hashedSerial;
    public String imei;
    public String hashedImei;
    public String installationId;

    // Reads the serial number through the hidden SystemProperties API.
    public static String getSerialFromSystemProperties(boolean onlyRil) {
        // Returns null when any reflection step throws, because the exception is swallowed. An
        // absent property comes back as the empty default passed to get.
        String value = null;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            value = (String) method.invoke(cls, "ril.serialnumber", "");
            // With onlyRil false, an empty ril.serialnumber falls through to sys.serialnumber.
            if (!onlyRil && TextUtils.isEmpty(value)) {
                value = (String) method.invoke(cls, "sys.serialnumber", "");
            }
        } catch (Exception e) {
        }
        return value;
    }

    public final String getAndroidId(boolean includePrefix) {
        if (TextUtils.isEmpty(this.androidId)) {
            String string = Settings.Secure.getString(this.application.getContentResolver(), "android_id");
            if (TextUtils.isEmpty(string)) {
                string = "Android Emulator";
            }
            LOG.info("++ ANDROID_ID = '%s'", string);
            this.androidId = string;
        }
        if (!includePrefix || TextUtils.isEmpty(this.androidId)) {
            return this.androidId;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("AID://");
        sb.append(this.androidId);
        return sb.toString();
    }

    // Base64 encoded SHA-256 hash of the IMEI.
    public final String getHashedImei() {
        // Hashes the unprefixed IMEI. A null hash, from no IMEI or a failed digest, is cached as
        // well, so the next call tries again.
        if (TextUtils.isEmpty(this.hashedImei)) {
            String imei = getImei(false);
            String hash = null;
            if (!TextUtils.isEmpty(imei)) {
                try {
                    String encoded;
                    try {
                        byte[] bytes = imei.getBytes("UTF8");
                        // Base64.DEFAULT ends its output with a newline, which the trim below
                        // removes. The 32 digest bytes become a 44-character string.
                        encoded = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes), Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        throw new NullPointerException("Internal error: encoding 'UTF8' not supported");
                    }
                    hash = encoded.trim();
                } catch (GeneralSecurityException e) {
                }
                LOG.info("++ HIMEI = '%s'", hash);
            }
            this.hashedImei = hash;
        }
        if (!TextUtils.isEmpty(this.hashedImei)) {
            StringBuilder sb = new StringBuilder();
            sb.append("HIMEI://");
            sb.append(this.hashedImei);
            return sb.toString();
        }
        return this.hashedImei;
    }

    public final String getImei(boolean includePrefix) {
        String result;
        if (TextUtils.isEmpty(this.imei)) {
            String value = null;
            // Tried only on SDK 28 or lower and when READ_PHONE_STATE is granted (0 is
            // PackageManager.PERMISSION_GRANTED). Otherwise value stays null and null is cached.
            if (Build.VERSION.SDK_INT <= 28 && this.application.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
                boolean permissionDenied;
                // Makes up to 10 attempts, fetching the TelephonyManager each time. It stops early
                // on a non-empty value or after a SecurityException.
                for (int i = 0; i < 10; i++) {
                    TelephonyManager telephonyManager = (TelephonyManager) this.application.getSystemService(Context.TELEPHONY_SERVICE);
                    permissionDenied = false;
                    if (telephonyManager != null) {
                        try {
                            // TelephonyManager.getImei exists from SDK 26. Older levels use
                            // getDeviceId.
                            if (Build.VERSION.SDK_INT >= 26) {
                                value = telephonyManager.getImei();
                            } else {
                                value = telephonyManager.getDeviceId();
                            }
                        } catch (SecurityException e) {
                            LOG.warn("Cannot read IMEI number");
                            value = null;
                            permissionDenied = true;
                        }
                    }
                    if (!TextUtils.isEmpty(value) || permissionDenied) {
                        break;
                    }
                }
            }
            LOG.info("++ IMEI = '%s'", value);
            this.imei = value;
        }
        // The prefix is added only when requested and an IMEI is cached. Otherwise the raw value,
        // possibly null, is returned.
        if (!includePrefix || TextUtils.isEmpty(this.imei)) {
            result = this.imei;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("IMEI://");
            sb.append(this.imei);
            result = sb.toString();
        }
        return result;
    }

    public final String getSerial() {
        String value;
        if (TextUtils.isEmpty(this.serial)) {
            // Above SDK 28 no serial is read and null is cached, so every call repeats this
            // branch.
            if (Build.VERSION.SDK_INT > 28) {
                value = null;
            } else if (Build.VERSION.SDK_INT >= 26) {
                try {
                    value = Build.getSerial();
                    // The literal "unknown" is treated as no serial.
                    if (TextUtils.equals(value, "unknown")) {
                        LOG.warn("Serial number is unknown");
                        value = null;
                    }
                } catch (SecurityException e) {
                    LOG.warn("Cannot read serial number");
                    value = null;
                }
            } else {
                // Below SDK 26, only ril.serialnumber is tried through SystemProperties, then
                // Build.SERIAL.
                value = getSerialFromSystemProperties(true);
                if (TextUtils.isEmpty(value)) {
                    value = Build.SERIAL;
                }
            }
            LOG.info("++ SERIAL = '%s'", value);
            this.serial = value;
        }
        if (TextUtils.isEmpty(this.serial)) {
            return this.serial;
        }
        return "SERIAL://" + this.serial;
    }
}
