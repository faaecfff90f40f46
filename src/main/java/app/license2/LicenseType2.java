/*
 * Maps each license kind to a preference key and four string resource ids: a title and summary for
 * the unpurchased state, and another pair for the purchased state. The static getters each read
 * one field of the given constant, so passing null throws NullPointerException.
 */
package app.license2;

import com.milerio.android.bluescanner.office.R;

public enum LicenseType2
{
    /**
     * NONE has a null key and 0 for every id. 0 is Android's null resource id (Resources.ID_NULL),
     * so callers must check for it before resolving a string.
     */
    NONE(null, 0, 0, 0, 0),
    IAB_OneTime(
            "PREF_IAB_ONETIME",
            R.string.commons_preferences_license_title_iab_onetime,
            R.string.commons_preferences_license_summary_iab_onetime,
            R.string.commons_preferences_license_title_iab_onetime_purchased,
            R.string.commons_preferences_license_summary_iab_onetime_purchased
    ),
    IAB_Subscription(
            "PREF_IAB_SUBSCRIPTION",
            R.string.commons_preferences_license_title_iab_subscription,
            R.string.commons_preferences_license_summary_iab_subscription,
            R.string.commons_preferences_license_title_iab_subscription_purchased,
            R.string.commons_preferences_license_summary_iab_subscription_purchased
    ),
    MOAS_Licensing(
            "PREF_MOAS_LICENSE",
            R.string.commons_preferences_license_title_moas_licensing,
            R.string.commons_preferences_license_summary_moas_licensing,
            R.string.commons_preferences_license_title_moas_licensing_purchased,
            R.string.commons_preferences_license_summary_moas_licensing_purchased
    );

    private final String m_sPrefKey;
    private final int m_idTitle;
    private final int m_idSummary;
    private final int m_idTitle_purchased;
    private final int m_idSummary_purchased;

    LicenseType2(String m_sPrefKey, int m_idTitle, int m_idSummary, int m_idTitle_purchased, int m_idSummary_purchased)
    {
        this.m_sPrefKey = m_sPrefKey;
        this.m_idTitle = m_idTitle;
        this.m_idSummary = m_idSummary;
        this.m_idTitle_purchased = m_idTitle_purchased;
        this.m_idSummary_purchased = m_idSummary_purchased;
    }

    /**
     * Returns null for NONE and a fixed key string for every other constant.
     */
    public static String getPrefKey(LicenseType2 type) {
        return type.m_sPrefKey;
    }

    /**
     * Summary shown before a purchase; getPurchasedSummaryId gives the counterpart shown after
     * one.
     */
    public static int getSummaryId(LicenseType2 type) {
        return type.m_idSummary;
    }
    public static int getPurchasedSummaryId(LicenseType2 type) {
        return type.m_idSummary_purchased;
    }
    /**
     * Title shown before a purchase; for example, getTitleId(IAB_OneTime) yields
     * commons_preferences_license_title_iab_onetime.
     */
    public static int getTitleId(LicenseType2 type) {
        return type.m_idTitle;
    }
    public static int getPurchasedTitleId(LicenseType2 type) {
        return type.m_idTitle_purchased;
    }
}
