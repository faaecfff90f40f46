/*
 * Moves a license validation result through this Handler's message queue and delivers it to an
 * AbstractLicenseAcquisition when the message is handled. onValidationDone classifies the
 * license's valid-until value into a message code, stores the license type in arg1 and the detail
 * in obj, and posts the message. handleMessage unpacks these fields and calls
 * oListener.onValidationResult with the same code.
 */
package app.license;

import android.os.Handler;
import android.os.Message;

import com.milerio.android.activity.AbstractLicenseAcquisition;

import app.logging.Logger;
import app.logging.LoggerProvider;
import validation.License;
import validation.LicenseCallback;

/**
 * Handler implementation for license validation results
 * 
 *
 */
public final class LicenseValidationHandler extends Handler implements LicenseCallback {

    /**
     * Logger for this class
     */
    public static final Logger LOG = LoggerProvider.getLogger("LicenseValidationHandler");

    /**
     * Handle/Dispose license for each license check
     */
    public boolean disposeLicense;

    /**
     * Listener
     */
    public AbstractLicenseAcquisition oListener = null;

    // message codes: 0 valid, 1 invalid, 2 error or missing, 3 reset by user
    @Override
    public void onValidationDone(License oSource, String sDetail, Throwable oThrowable) {

        long validTime = oSource.getValidUntil();
        Message message;
        // Examples: a positive time gives code 0 and -2 gives 2. -1 gives 3 only with the exact
        // reset detail that AndroidLicense.setKey queues, and 2 otherwise. 0 or any other negative
        // value gives 1.
        if (validTime > 0) {
            message = obtainMessage(0);
            message.arg1 = oSource.getType();
            message.obj = sDetail;

        } else if (validTime == -2) {
            message = obtainMessage(2);
            message.arg1 = oSource.getType();
            message.obj = sDetail;

        } else if (validTime == -1) {
            if (sDetail != null && (sDetail.equals("License is reset by user"))) {
                message = obtainMessage(3);
                message.arg1 = oSource.getType();
                message.obj = sDetail;
            } else {
                message = obtainMessage(2);
                message.arg1 = oSource.getType();
                message.obj = sDetail;
            }
        } else {
            message = obtainMessage(1);
            message.arg1 = oSource.getType();
            message.obj = sDetail;
        }

        message.sendToTarget();

        // The throwable is only logged here; the message carries just the type and the detail.
        if (oThrowable != null) {
            LOG.warnThrowable("License validation exception: %s", oThrowable, sDetail);
        }

        // Type and detail are already copied into the message, so handleMessage never reads the
        // disposed license.
        if (this.disposeLicense) {
            LOG.info("disposing license %s", oSource.toString());
            oSource.dispose();
        }

    }

    @Override
    public void handleMessage(Message message) {
        // The listener is read once so the null check and the dispatch use the same object;
        // without a listener the result is dropped after logging.
        AbstractLicenseAcquisition oListener = this.oListener;
        int licenseType = message.arg1;

        if (oListener == null) {
            LOG.info("No license validation listener");

        } else {
            String sDetail = null;
            Throwable t = null;

            switch (message.what) {
            case 0:
                sDetail = (String) message.obj;
                oListener.onValidationResult(licenseType, 0, sDetail, null);
                break;
            case 1:
                Object oDetail = message.obj;
                // Code 1 accepts a null, a Throwable or another object as detail: null becomes "No
                // detail", and a Throwable supplies its message and is passed on as t.
                if (oDetail == null) {
                    sDetail = "No detail";
                } else if (oDetail instanceof Throwable) {
                    t = (Throwable) oDetail;
                    sDetail = t.getMessage();
                } else {
                    sDetail = oDetail.toString();
                }
                oListener.onValidationResult(licenseType, message.what, sDetail, t);
                break;
            case 2:
                oListener.onValidationResult(licenseType, message.what, (String) message.obj, null);
                break;
            case 3:
                oListener.onValidationResult(licenseType, message.what, (String) message.obj, null);
                break;
            default:
                break;
            }
        }
    }

}
