package app.iab;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.license2.BillingManager;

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

    /** Refreshes the licence entry of the given settings screen, if it has one. */
    @SuppressWarnings("deprecation")
    public void update(PreferenceActivity activity) {
        Preference entry = activity.findPreference(CommonPreferences.KEY_LICENSE);
        if (entry != null) {
            TApplication app = manager.getApplication();
            entry.setSummary(app.appLauncher != null && app.appLauncher.isLicensed()
                    ? R.string.commons_license_state_licensed : R.string.commons_license_state_unlicensed);
        }
    }
}
