/*
 * Helpers for licence display and timing: a far-future timestamp that counts as unlimited, a grace
 * period derived once from the BillingManager's features, and status text built from a
 * LicenseStatus and an expiry. getStatusText and isInGracePeriod both call getGracePeriod, so its
 * first call fixes the period for all later ones.
 */
package app.license2;

import android.content.Context;

import app.license.LicenseInfo;
import app.license.LicenseState;

import com.milerio.android.bluescanner.office.R;

import java.text.DateFormat;
import java.util.Calendar;

public abstract class LicenseUtils {
    public static final int none = 0;

    public static final long unlimitedTime;

    static {
        final Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the value is local midnight at the start of that day.
        calendar.clear();
        calendar.set(2099, Calendar.DECEMBER, 31);
        unlimitedTime = calendar.getTimeInMillis();
    }

    public static String getStatusText(
            Context context, LicenseStatus licenseStatus, long expiry) {

        // The shown date is expiry minus the grace period; with a 15-day period an expiry on day
        // 30 is shown as day 15.
        final String date = DateFormat.getDateInstance().format(
                expiry - getGracePeriod());

        final String text;

        switch (licenseStatus) {
            case Validating:
                text = context.getString(
                        R.string.commons_billing_moas_license_state_validating);
                break;
            case CannotValidate:
                text = context.getString(
                        R.string.commons_billing_moas_license_state_cannotValidate);
                break;
            case Invalid:
                text = context.getString(
                        R.string.commons_billing_moas_license_state_invalid);
                break;
            case NearlyExpired:
                // The grace-period wording is used only when a period is set, the expiry is still
                // valid, and the date without the period is already past.
                if (getGracePeriod() != 0
                        && LicenseInfo.stateOf(expiry) == LicenseState.VALID
                        && LicenseInfo.stateOf(expiry - getGracePeriod()) == LicenseState.EXPIRED)
                    text = context.getString(
                            R.string.commons_billing_moas_license_state_nearlyExpired_grace_period,
                            date);
                else
                    text = context.getString(
                            R.string.commons_billing_moas_license_state_nearlyExpired, date);
                break;
            case Expired:
                text = context.getString(
                        R.string.commons_billing_moas_license_state_expired, date);
                break;
            case Valid:
                // Any expiry at or beyond unlimitedTime is shown as unlimited instead of a date.
                if (expiry >= unlimitedTime)
                    text = context.getString(
                            R.string.commons_billing_moas_license_state_valid_unlimited);
                else
                    text = context.getString(
                            R.string.commons_billing_moas_license_state_valid, date);
                break;
            default:
                text = context.getString(
                        R.string.commons_billing_moas_license_state_notInit);
                break;
        }

        return text;
    }

    public static long getGracePeriod() {
        // -1 marks the cache as empty; 1000*60*60*24*15 is 1,296,000,000 ms, 15 days. Without a
        // manager instance the 15-day value is still cached, so a manager set later does not
        // change it.
        if (LicenseUtils.gracePeriodCache == -1) {
            final BillingManager manager = BillingManager.instance;
            if (manager != null)
                LicenseUtils.gracePeriodCache = manager.features.contains(BillingFeature.MOAS_use_GracePeriod)
                        ? 1000L * 60 * 60 * 24 * 15
                        : 0;
            else
                LicenseUtils.gracePeriodCache = 1000L * 60 * 60 * 24 * 15;
        }

        return gracePeriodCache;
    }

    public static long gracePeriodCache = -1;

    public static boolean isInGracePeriod(long expiry) {
        // Valid now, and expiry minus the grace period minus another 15 days is already past. With
        // a 15-day grace this covers the last 30 days before expiry; with no grace, the last 15.
        return (LicenseInfo.stateOf(expiry) == LicenseState.VALID)
                && (LicenseInfo.stateOf(expiry - getGracePeriod() - 1000L * 60 * 60 * 24 * 15) == LicenseState.EXPIRED);
    }

}
