/*
 * Holds one licence's stored details (key, customer, product, source and check times) next to a
 * PreferenceStore over a private SharedPreferences file named after the package.
 */
package app.license2;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.Logger;

import app.prefs.PreferenceStore;

public final class LicenseData {
    public static final Logger log = BillingManager.log;

    public final PreferenceStore prefs;

    public boolean loaded = false;
    public String licenseKey = null;
    public String customerName = null;
    public String email = null;
    public Long lastValidated = 0L;
    public String productId = null;


    public LicenseSource source = LicenseSource.NoData;
    public Long lastCheck  = -1L;
    public Long nextCheck  = -1L;

    public LicenseData(Context ctx) {
        // Without a context no store is created and prefs stays null, so code using prefs must
        // check for that.
        if (ctx == null)
            this.prefs = null;
        else {
            final String fileName = ctx.getPackageName() + ".AVB_CLS";
            final SharedPreferences sprefs = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            this.prefs = new PreferenceStore(ctx, sprefs, false);
        }
    }
}
