/*
 * Holds one license's type, key data, expiry and error text, and reports them through the License
 * interface. validate turns a missing key into data null, expiration -1 and a default error, then
 * always hands the result to the callback. setKey swaps in new data and resets expiration to -1.
 */
package app.license2;

import android.text.TextUtils;

import app.logging.Logger;
import validation.License;
import validation.LicenseCallback;

import java.util.Locale;

public final class LicenseInfo implements License
{
    public static final Logger LOG = BillingManager.log;

    public long expiration;
    public final int type;
    public String data;
    public String error;

    public LicenseInfo(int type, long expiration, String data, String error)
    {
        this.type = type;
        this.data = data;
        this.expiration = expiration;
        this.error = error;
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public boolean validate(LicenseCallback callback)
    {
        if (TextUtils.isEmpty(this.data))
        {
            this.data = null;
            this.expiration = -1L;
            // A caller-supplied error is kept, and only a null or empty one gets the default text.
            if (TextUtils.isEmpty(this.error))
            {
                this.error = "No license available";
            }
            LOG.debug("-- %s: Validate failed", new Object[]{LicenseInfo.class.getSimpleName()});
        }
        if (callback != null)
        {
            callback.onValidationDone(this, this.error, null);
        }
        // Returns true on both paths, so only the error handed to the callback tells the two cases
        // apart.
        return true;
    }

    @Override
    public void setKey(String data)
    {
        this.data = data;
        this.expiration = -1L;
    }

    @Override
    public long getValidUntil()
    {
        return this.expiration;
    }

    @Override
    public int getType()
    {
        return this.type;
    }

    public String toString()
    {
        Locale locale = Locale.ROOT;
        // %tc renders expiration as a full date-time in the default locale, so -1 prints as one
        // millisecond before the epoch.
        return ("Type: " + this.type + " \n") + "Data: '" + this.data + "' \n" + String.format("Expiration: '%tc' \n", new Object[]{Long.valueOf(this.expiration)}) + "Error: '" + this.error + "' \n";
    }
}
