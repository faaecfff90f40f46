/*
 * Implements License on the Android licensing service, with a checker object built by setKey and a
 * validity time derived from the policy's validityTimestamp. validate answers at once from that
 * cached time, or from the policy when it allows access. Otherwise it queues a LicenseRequest,
 * which is given this object, and binds to the service if needed; handleError and
 * handleErrorMessage then set validUntil and complete the stored callback. policy and context must
 * be set before setKey or validate. The callback field is the only guard against overlapping
 * checks.
 */
package app.license;

import android.content.Context;
import android.content.Intent;

import com.android.vending.licensing.ILicensingService;

import java.util.Calendar;

import app.logging.Logger;
import validation.License;
import validation.LicenseCallback;
import lvl.LicenseErrorCode;
import lvl.LicensePolicy;
import lvl.LicenseRequest;
import lvl.PolicyStatus;
import lvl.BackoffPolicy;

public final class GooglePlayLicense implements License {
    public static final Logger log = AndroidLicense.LOG;

    /**
     * Created by setKey and cleared by dispose. While it is null, validate always takes the cached
     * branch.
     */
    public com.android.vending.licensing.d_2 checker;

    public LicensePolicy policy;

    /**
     * Milliseconds, or a negative sentinel. It is -1 after a reset, a new key or most errors, -2
     * after an error message unless the last policy response was RETRY, and -3 for
     * NOT_MARKET_MANAGED or an unset policy timestamp. It is 0 while a service check is pending.
     */
    public long validUntil;

    public static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0 };

    /**
     * Non-null only while a service check is pending. Every completion path sets it back to null,
     * otherwise every later validate would return false.
     */
    public LicenseCallback callback;

    public Context context;

    /**
     * Under the checker's lock, unbinds when a is set and then quits the looper of f, even when
     * nothing was bound. The checker is dropped so that the next setKey builds a fresh one. An
     * unbind that fails with IllegalArgumentException is only logged.
     */
    @Override
    public void dispose() {
        final com.android.vending.licensing.d_2 lChecker = this.checker;

        if (lChecker != null) {
            synchronized (lChecker) {
                if (lChecker.a != null) {
                    try {
                        lChecker.d.unbindService(lChecker);
                    } catch (final IllegalArgumentException e) {
                        lChecker.b.warn("Unable to unbind from licensing service (already unbound)");
                    }

                    lChecker.a = null;
                }

                lChecker.f.getLooper().quit();
            }

            this.checker = null;
        }
    }

    /**
     * Returns false only when a service check is already pending. Otherwise it returns true, and
     * the callback fires either now (cached or allowed) or later from a handler. Example:
     * validityTimestamp 0 makes the cached value -3, so any current time is later and, with a
     * checker set, a check starts.
     */
    @Override
    public boolean validate(final LicenseCallback licenseCallback) {
        final long lValidUntil = this.getCachedValidUntil();

        if (System.currentTimeMillis() > lValidUntil && this.checker != null) {
            if (this.callback != null) {
                GooglePlayLicense.log.notice("LVL instance just running");
                return false;
            }

            GooglePlayLicense.log.debug("Calling LVL core...");
            this.validUntil = 0;
            this.callback = licenseCallback;

            final com.android.vending.licensing.d_2 lChecker = this.checker;

            synchronized (lChecker) {
                if (((LicensePolicy) lChecker.e).allowAccess()) {
                    lChecker.b.debug("Using cached license response");
                    // Recomputed from the policy after allowAccess, so the value reported is the
                    // policy timestamp plus six months, not the 0 set just above.
                    this.validUntil = this.getCachedValidUntil();
                    this.callback.onValidationDone(this, "Allow by Android Market", null);
                    this.callback = null;
                } else {
                    // Each request gets a new random int from the checker's shared k.
                    final LicenseRequest request = new LicenseRequest(lChecker.e, new BackoffPolicy(2), this,
                        com.android.vending.licensing.d_2.k.nextInt(), lChecker.g, lChecker.h);

                    if (lChecker.a == null) {
                        lChecker.b.debug("Binding to licensing service.");

                        try {
                            final Intent intent = new Intent(ILicensingService.class.getName());
                            // Restricting the intent to the com.android.vending package keeps the
                            // bind from resolving to any other app.
                            intent.setPackage("com.android.vending");

                            // A successful bind only queues the request; a failed bind reports it
                            // through the checker's b.
                            if (lChecker.d.bindService(intent, lChecker, Context.BIND_AUTO_CREATE)) {
                                lChecker.j.offer(request);
                            } else {
                                lChecker.b(request, "Could not bind to service.");
                            }
                        } catch (final SecurityException e) {
                            // Missing permission finishes the check through handleError, which
                            // also clears the callback.
                            this.handleError(LicenseErrorCode.MISSING_PERMISSION);
                        }
                    } else {
                        // Already bound, so the request is queued and c is called directly instead
                        // of waiting for a connection.
                        lChecker.j.offer(request);
                        lChecker.c();
                    }
                }
            }
        } else {
            // Also reached whenever checker is null, so the listener is answered with whatever
            // cached value exists, possibly negative.
            GooglePlayLicense.log.debug("Using cached value: " + lValidUntil);

            this.validUntil = lValidUntil;
            licenseCallback.onValidationDone(this, "Cached license", null);
        }

        return true;
    }

    @Override
    public void setKey(final String licenseKey) {
        // Releases the previous checker's binding and looper before replacing it.
        this.dispose();

        this.validUntil = -1;

        final String base64PublicKey = licenseKey;
        this.checker = new com.android.vending.licensing.d_2(this.context, this.policy, base64PublicKey, GooglePlayLicense.log);
    }

    /** Forgets the validity; the next validate asks the licensing service again. */
    public void resetLicense() {
        this.validUntil = -1;
        this.policy.validityTimestamp = 0;
    }

    /** Sets the time the licence is valid until, in milliseconds. */
    public void updateExpirationTime(final long time) {
        this.validUntil = time;
    }

    @Override
    public long getValidUntil() {
        return this.validUntil;
    }

    @Override
    public int getType() {
        return 79;
    }

    /**
     * A positive cached time wins over the error, so a service failure within six months of the
     * last validity still reports that time. Only without a cached time does the reason decide
     * between -3 and -1.
     */
    public void handleError(final LicenseErrorCode reason) {
        final long cachedTime = this.getCachedValidUntil();

        if (cachedTime > 0) {
            this.validUntil = cachedTime;
        } else if (reason == LicenseErrorCode.NOT_MARKET_MANAGED) {
            this.validUntil = -3;
        } else {
            this.validUntil = -1;
        }

        // Requires a pending callback. A null reason is reported as fixed text instead of
        // throwing.
        this.callback.onValidationDone(this, reason == null ? "No error code available" : reason.name(), null);
        this.callback = null;
    }

    /**
     * Uses the same cached-time preference as handleError, but chooses between -1 and -2 by the
     * policy's last response instead of an error code.
     */
    public void handleErrorMessage(final String sError) {
        final long cachedTime = this.getCachedValidUntil();

        if (cachedTime > 0) {
            this.validUntil = cachedTime;
        } else if (this.policy.lastResponse == PolicyStatus.RETRY) {
            this.validUntil = -1;
        } else {
            this.validUntil = -2;
        }

        this.callback.onValidationDone(this, sError.toString(), null);
        this.callback = null;
    }

    @Override
    public String toString() {
        return "Google Play " + this.validUntil;
    }

    /**
     * Maps a zero validityTimestamp to -3 and extends any positive one by six calendar months in
     * the default time zone. Negative timestamps pass through unchanged. Example: a timestamp T
     * yields T plus six months, so validate reuses it until then.
     */
    public long getCachedValidUntil() {
        long lValidUntil = this.policy.validityTimestamp;

        if (lValidUntil == 0) {
            lValidUntil = -3;
        }

        if (lValidUntil > 0) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lValidUntil);
            calendar.add(Calendar.MONTH, 6);
            lValidUntil = calendar.getTimeInMillis();
        }

        return lValidUntil;
    }

}
