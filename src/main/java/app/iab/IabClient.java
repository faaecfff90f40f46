package app.iab;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.license2.BillingManager;
import app.license2.LicenseException;

import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

/**
 * The licence entry of the settings: shows whether the app is licensed.
 */
public final class IabClient {

    public final BillingManager manager;
    public Object owner;

    public IabClient(BillingManager manager) {
        this.manager = manager;
    }

    /** A client of the app's billing manager (null before it exists), owned by the given context. */
    public IabClient(Context owner, int kind) {
        this(BillingManager.instance);
        this.owner = owner;
    }

    /**
     * Re-queries the store purchases when the query throttle allows it (a query already running
     * is left alone) and refreshes the licence entry of the given settings screen.
     */
    public void checkPurchases(PreferenceActivity activity) {
        if (manager == null) {
            return;
        }
        try {
            manager.requery(false);
        } catch (LicenseException busy) {
            // a query is already running; its result arrives through the licence events
        }
        update(activity);
    }

    /** Refreshes the licence entry of the given settings screen, if it has one. */
    @SuppressWarnings("deprecation")
    public void update(PreferenceActivity activity) {
        Preference entry = activity.findPreference(app.prefs.CommonKeys.KEY_LICENSE);
        if (entry != null) {
            TApplication app = manager.getApplication();
            entry.setSummary(app.appLauncher != null && app.appLauncher.isLicensed()
                    ? R.string.commons_license_state_licensed : R.string.commons_license_state_unlicensed);
        }
    }
}
