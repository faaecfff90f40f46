/*
 * Presents one License whose work is forwarded to a delegate that is a DemoLicense, the
 * playLicense or the moasLicense. setKey either picks the delegate or handles the REMOVE and
 * EXPIRED keys. Those two keys act on both held licenses and leave a pendingDetail message, which
 * the next validate reports straight to the caller instead of asking the delegate. getValidUntil,
 * getType and toString read the delegate, so one must be set before they are called.
 */
package app.license;

import java.util.Calendar;

import app.scan.ui.DispatchingCallback;
import app.logging.Logger;
import app.logging.LoggerProvider;
import validation.DemoLicense;
import validation.License;
import validation.LicenseCallback;

public final class AndroidLicense implements License {

    /**
     * Logger for this class
     */
    public static final Logger LOG = LoggerProvider.getLogger("AndroidLicense");

    /**
     * The license that validate, getValidUntil and getType forward to; dispose sets it back to
     * null.
     */
    public License delegate;
    public MoasLicense moasLicense;
    public GooglePlayLicense playLicense;
    /**
     * Detail text queued by setKey. It is non-null only after a REMOVE or EXPIRED key, until the
     * next validate or an ordinary setKey.
     */
    public String pendingDetail;

    @Override
    public void dispose() {
        if (this.delegate != null) {
            this.delegate.dispose();
            this.delegate = null;
        }
    }

    @Override
    public boolean validate(LicenseCallback oListener) {
        LOG.trace("LIC: AndroidLicense.validate - IN");
        // The queued detail is delivered synchronously with a null throwable and then cleared, so
        // it is reported once; the delegate is not consulted and true is returned.
        if(this.pendingDetail != null){
            LOG.trace("LIC: AndroidLicense.validate - detail command set");
            
        	oListener.onValidationDone(this ,this.pendingDetail ,null);
        	this.pendingDetail = null;
            return true;
        }

        LOG.debug("Start validation of %s", this.delegate.toString());
        LOG.trace("LIC: AndroidLicense.validate - validating");
        // The listener is handed to the delegate wrapped in a DispatchingCallback together with
        // this wrapper, not passed directly.
        return this.delegate.validate(new DispatchingCallback(15, this, oListener));
    }

    @Override
    public void setKey(String szLicense) {
        // A demo delegate ignores every key, including REMOVE and EXPIRED, and drops any queued
        // detail.
        if (this.delegate instanceof DemoLicense) {
        	this.pendingDetail = null;
            LOG.trace("LIC: AndroidLicense.set - DEMO");
            return;
        }
        GooglePlayLicense googleLicense = this.playLicense;
        MoasLicense acquisitionLicense = this.moasLicense;

        if (szLicense != null && szLicense.equalsIgnoreCase("REMOVE")) {
            this.pendingDetail = "License is reset by user";                       
            
            if(googleLicense != null){
            	googleLicense.resetLicense();
            }
            if (acquisitionLicense != null) {
            	acquisitionLicense.resetLicense();
            }
            LOG.trace("LIC: AndroidLicense.set - RESET LICENSE");
            return;
        }

        if (szLicense != null && szLicense.equalsIgnoreCase("EXPIRED")) {
            this.pendingDetail = "License is expired by user";
            
            // Calendar.getInstance gives the current moment, and changing only its year to a past
            // one yields a long-past timestamp that both licenses receive as their expiration.
            Calendar expired = Calendar.getInstance();
            expired.set(Calendar.YEAR, 2000);
            
            if(googleLicense != null){
            	googleLicense.updateExpirationTime( expired.getTimeInMillis() );
            }
            if (acquisitionLicense != null) {
            	acquisitionLicense.updateExpirationTime( expired.getTimeInMillis() );
            }
            LOG.trace("LIC: AndroidLicense.set - LICENSE EXPIRED");
            return;
        }

        this.pendingDetail = null;

        // An empty key is treated like null; for example, "" selects the same delegate as no key
        // at all.
        if (szLicense != null && szLicense.length() == 0) {
            szLicense = null;
        }
        // The play license is the default. MoasLicense replaces it when a key was given or none is
        // needed; for example, a null key with checkActivationKeyNeeded() true keeps the play
        // license. set is called first, so the check sees the new key.
        this.delegate = googleLicense;

        if (acquisitionLicense != null) {
            acquisitionLicense.set(szLicense);
            if (szLicense != null || !acquisitionLicense.checkActivationKeyNeeded()) {
                this.delegate = acquisitionLicense;
                LOG.trace("LIC: AndroidLicense.set - MOAS license!");
            } else {
                LOG.trace("LIC: AndroidLicense.set - activation key null!");
            }
        } else {
            LOG.trace("LIC: AndroidLicense.set - MOAS is null!");
        }
        
        LOG.debug("AndroidLicense set %s", this.delegate.toString());
    }

    @Override
    public long getValidUntil() {
        return this.delegate.getValidUntil();
    }

    @Override
    public int getType() {
        return this.delegate.getType();
    }

    @Override
	public String toString() {
        // Produces, for example, "Android license (<delegate> with MOAS: <valid-until millis>)"; "
        // no" replaces " with" when moasLicense is null.
        return new StringBuilder("Android license (").append(this.delegate)
                .append(this.moasLicense == null ? " no" : " with")
                .append(" MOAS: ").append(this.delegate.getValidUntil())
                .append(')').toString();
    }

}
