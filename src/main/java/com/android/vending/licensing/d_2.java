/*
 * Checks the app's licence through a bound licensing service. Requests wait in queue j until
 * onServiceConnected stores the binder in a and calls c, which sends each request with its nonce
 * and the package name g. Each answer reaches a ResultListener, which hands it to the checker's
 * own HandlerThread through f and updates the request's policy and licence there. A LICENSED
 * answer counts only when its signed data verifies under the decoded RSA key with SHA1withRSA and
 * starts with the expected prefix. Any other answer sets NOT_LICENSED or RETRY and reports an
 * error. The queue and the service reference are touched only in synchronized methods.
 */
package com.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;
import java.util.Queue;

import app.logging.Logger;
import lvl.LicenseErrorCode;
import lvl.LicensePolicy;
import lvl.LicenseRequest;
import lvl.PolicyStatus;

/**
 * The licence checker of the Play licensing service: binds to the service (GooglePlayLicense does
 * the binding), sends the queued checks and accepts only an answer signed with the app's public
 * key. Without a key, or without a Play store to bind to, no licence is granted.
 */
public final class d_2 implements ServiceConnection {

    /** One day, the validity of a verified LICENSED answer. */
    private static final long VALIDITY_MS = 24L * 60 * 60 * 1000;

    public static final SecureRandom k = new SecureRandom();

    /** The bound service, or null. */
    public ILicensingService a;
    public final Logger b;
    public final Context d;
    public final LicensePolicy e;
    /** Handler of the checker's own thread. */
    public final Handler f;
    public final String g;
    public final String h;
    public final Queue<LicenseRequest> j = new LinkedList<>();
    /** The public key of the app; null when the app holds none. */
    public final PublicKey publicKey;

    /**
     * The key is decoded once, here. The version code goes into h, and the started HandlerThread's
     * looper backs f, so answers are handled off the binder thread that delivers them.
     */
    public d_2(Context context, LicensePolicy policy, String encodedPublicKey, Logger logger) {
        this.d = context;
        this.e = policy;
        this.b = logger;
        this.publicKey = decodeKey(encodedPublicKey);
        this.g = context.getPackageName();
        // Stays empty when the package lookup fails, so h is never null.
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(this.g, 0).versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            logger.warn("Package not found: " + this.g);
        }
        this.h = version;
        final HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        this.f = new Handler(thread.getLooper());
    }

    /**
     * Returns null for null or empty input and for any Base64 or key-spec failure, since every
     * exception is caught. A null key later makes c answer INVALID_PUBLIC_KEY instead of calling
     * the service.
     */
    private static PublicKey decodeKey(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (Exception ex) {
            return null;
        }
    }

    /** Reports that a check could not be sent. */
    public synchronized void b(LicenseRequest request, String message) {
        // When called from c, the request was already polled, so this remove finds nothing; the
        // error still reaches the licence.
        b.warn(message);
        j.remove(request);
        request.license.handleErrorMessage(message);
    }

    /** Sends the queued checks to the bound service. */
    public synchronized void c() {
        // Drains the queue, so each request is taken once and a failed send is not retried here.
        // It needs a bound service in a; onServiceConnected calls it only after its null check.
        LicenseRequest request;
        while ((request = j.poll()) != null) {
            // The key is checked per request, so every queued request still gets an answer when no
            // key is held.
            if (publicKey == null) {
                request.license.handleError(LicenseErrorCode.INVALID_PUBLIC_KEY);
                continue;
            }
            try {
                // The listener keeps the request so that its nonce can be matched against the
                // signed answer.
                a.checkLicense(request.nonce, g, new ResultListener(request));
            } catch (RemoteException ex) {
                b(request, "RemoteException in checkLicense call.");
            }
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        a = ILicensingService.Stub.asInterface(service);
        if (a != null) {
            c();
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        b.warn("Service unexpectedly disconnected.");
        // Requests queued while disconnected stay in j until a later connection calls c.
        a = null;
    }

    /** Takes the service's answer: only a LICENSED answer with a valid signature grants access. */
    private final class ResultListener implements ILicensingService.ILicenseResultListener {
        private final LicenseRequest request;

        ResultListener(LicenseRequest request) {
            this.request = request;
        }

        @Override
        public void verifyLicense(final int responseCode, final String signedData, final String signature) {
            // Posting to f runs policy and licence updates on the checker's thread, one answer at
            // a time in arrival order.
            f.post(() -> {
                final LicensePolicy policy = request.policy;
                // Recorded for every answer, failing ones too.
                policy.lastResponseTime = System.currentTimeMillis();
                // Code 0 alone is not enough: code 0 with a bad signature falls to the else branch
                // and becomes NOT_LICENSED.
                if (responseCode == 0 && verified(signedData, signature)) {
                    policy.lastResponse = PolicyStatus.LICENSED;
                    // For an answer at t ms the licence stays valid until t + 86,400,000.
                    policy.validityTimestamp = policy.lastResponseTime + VALIDITY_MS;
                    request.license.validUntil = request.license.getCachedValidUntil();
                    request.license.callback.onValidationDone(request.license, "Allow by Android Market", null);
                    request.license.callback = null;
                } else {
                    // A nonzero code, such as 3, gives RETRY; only a code 0 that failed
                    // verification gives NOT_LICENSED.
                    policy.lastResponse = responseCode == 0 ? PolicyStatus.NOT_LICENSED : PolicyStatus.RETRY;
                    request.license.handleErrorMessage("Licensing service answered " + responseCode);
                }
            });
        }

        /**
         * False on any exception, including null signed data or malformed Base64.
         */
        private boolean verified(String signedData, String signature) {
            try {
                final Signature check = Signature.getInstance("SHA1withRSA");
                check.initVerify(publicKey);
                check.update(signedData.getBytes(StandardCharsets.UTF_8));
                // The prefix ties the answer to this request: for nonce 42 and package p the data
                // must start with "0|42|p|".
                return check.verify(Base64.decode(signature, Base64.DEFAULT))
                        && signedData.startsWith("0|" + request.nonce + "|" + g + "|");
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
