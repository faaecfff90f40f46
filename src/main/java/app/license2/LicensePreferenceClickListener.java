/*
 * Routes a preference click to the SentReceivedTimes owner of the given IabClient and returns
 * true, so the click counts as handled.
 */
package app.license2;

import android.preference.Preference;

import app.iab.IabClient;

public final class LicensePreferenceClickListener implements Preference.OnPreferenceClickListener
{
    public final IabClient holder;

    public LicensePreferenceClickListener(IabClient holder)
    {
        this.holder = holder;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        SentReceivedTimes fragment = (SentReceivedTimes) holder.owner;
        fragment.onLicensePreferenceClick();
        return true;
    }
}
