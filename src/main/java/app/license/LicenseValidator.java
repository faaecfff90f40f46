/*
 * Tracks a ValidationState for the app and tells a LicenseStateListener when it changes. The
 * constructor makes this object the LicenseInfo's listener, so each finished validation lands in
 * onValidationDone, which derives the state from the parent's expiration time. With the broadcast
 * receiver enabled, billing and licensing events arrive through onEvent and onMessage and start a
 * new acquisition. isLicensed starts one lazily while the state is still UNCHECKED.
 */
package app.license;

import com.milerio.android.vending.billing.BillingAndLicensingBroadcast;

import app.license2.LicenseEvent;
import app.license2.LicenseListener;
import app.logging.Logger;
import app.logging.LoggerProvider;
import validation.License;
import validation.LicenseCallback;

public final class LicenseValidator implements LicenseCallback, LicenseListener {

    /**
     * Logger for this class
     */
    private static final Logger LOG = LoggerProvider.getLogger("TLicenseValidator");

    public final LicenseInfo parent;

    public ValidationState state;
    
    /**
     * State left by the previous onValidationDone, used to detect a change.
     */
    public ValidationState previousState = ValidationState.UNCHECKED;

    /**
     * Set by onEvent; nothing in this class clears it.
     */
    public boolean autoValidate = false;

    public LicenseStateListener stateListener;
    
    /**
     * Set when a state change happened while no stateListener was registered; never cleared in
     * this class.
     */
    public boolean pendingStateChange;

    public boolean useReceiver = false;

    public LicenseValidator(LicenseInfo parent, boolean isBroadcastReceiverEnabled) {

        this.parent = parent;
        this.parent.listener = this;
        this.state = ValidationState.UNCHECKED;
        this.stateListener = null;
        this.pendingStateChange = false;
        
        this.useReceiver = isBroadcastReceiverEnabled;
        if (this.useReceiver) {
            final BillingAndLicensingBroadcast.Receiver receiver;
            receiver = new BillingAndLicensingBroadcast.Receiver(this.parent.app, this);
            LOG.info("-- TLicenseValidator: m_receiver = new BillingAndLicensingBroadcast.Receiver");
            receiver.register();
            LOG.debug("TLicenseValidator BillingAndLicensingBroadcast.Receiver registered");
        }
    }

    /**
     * Checks the current validation state, starting a validation while it is still unchecked
     * 
     * @return true if the license is valid, being validated or not yet checked
     */
    public boolean isLicensed() {

        // The acquisition may finish synchronously and update state before the return below;
        // UNCHECKED itself also counts as licensed.
        if (this.state == ValidationState.UNCHECKED) {
            LOG.debug("Validation started in getLicenseState (current state: UNCHECKED license)");
            parent.acquireLicense();
        }
        return this.state == ValidationState.VALIDATING || this.state == ValidationState.VALID || this.state == ValidationState.UNCHECKED;
    }

    @Override
    public void onValidationDone(License oSource, String sDetail, Throwable oThrowable) {
        // With the receiver and after an event, the state follows the parent's expiration, and
        // getExpirationTime may itself start another acquisition when the time expired over an
        // hour ago. A MISSING result whose detail contains "error" becomes ERROR; for example, a
        // "network error" detail with -1.
        if (this.useReceiver && this.autoValidate) {
            LicenseState licenseState = LicenseInfo.stateOf(this.parent.getExpirationTime());
            this.state = licenseState ==
                    LicenseState.VALID ? ValidationState.VALID :
                    licenseState == LicenseState.VALIDATING ? ValidationState.VALIDATING :
                            licenseState == LicenseState.MISSING ? sDetail != null && sDetail.contains("error") ? ValidationState.ERROR : ValidationState.MISSING :
                                    licenseState == LicenseState.EXPIRED ? ValidationState.EXPIRED : ValidationState.ERROR;
        } else if(this.useReceiver){
            // With the receiver but before any event, the state returns to UNCHECKED, so the next
            // isLicensed starts a new acquisition.
            this.state = ValidationState.UNCHECKED;
        } else if(oThrowable == null) {
            LicenseState licenseState = LicenseInfo.stateOf(this.parent.getExpirationTime());
        	this.state = licenseState ==
                    LicenseState.VALID ? ValidationState.VALID :
                    licenseState == LicenseState.VALIDATING ? ValidationState.VALIDATING :
                            licenseState == LicenseState.MISSING ? sDetail != null && sDetail.contains("error") ? ValidationState.ERROR : ValidationState.MISSING :
                                    licenseState == LicenseState.EXPIRED ? ValidationState.EXPIRED : ValidationState.UNCHECKED;
        	
        }else{
        	// Without the receiver, any throwable makes the state ERROR regardless of the
        	// expiration.
        	this.state = ValidationState.ERROR; 
        }

        LOG.debug("ValidationState: " + this.state.name());
        
        // previousState starts as UNCHECKED, so a first result of UNCHECKED notifies nobody.
        if (this.previousState != this.state) {
            if (this.stateListener != null) {
                this.stateListener.onStateChanged();
            } else {
                // pendingStateChange records a state change seen while no stateListener was set.
                this.pendingStateChange = true;
            }
        }

        this.previousState = this.state;
    }

    @Override
    public void onMessage(String message) {
        // An error message is handled as an ERROR event, which starts a new acquisition before the
        // warning is logged.
        onEvent(LicenseEvent.ERROR);
        LOG.warn("Error during License checks: " + message);
    }

    @Override
    public void onEvent(LicenseEvent oEvent) {
        LOG.info("onBillingAndLicensingEvent(): " + oEvent.name());
        // Each listed event starts an acquisition and then falls through to default; every other
        // event is ignored.
        switch (oEvent) {
        case IAB_PURCHASES_LOADED:
        case IAB_PURCHASES_UPDATED:
        case IAB_PURCHASE_HISTORY_LOADED:
        case IAB_PRODUCT_DETAILS_LOADED_OR_UPDATED:
        case IAB_PURCHASE_CONSUMED:
        case IAB_PURCHASE_ACKNOWLEDGED:
        case MOAS_LICENSE_APPLIED:
        case ERROR:
        	LOG.debug("Validation started after BillingAndLicensing event received");
            this.autoValidate = true;
            parent.acquireLicense();
        default:
            // ignore any other event type
            break;
        }
    }

}
