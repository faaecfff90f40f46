/*
 * Handles clicks in WhatsNewActivity by kind. Kind 0 opens the terms of service link and kind 1
 * the privacy policy link. Any other kind writes both links into default shared preferences and
 * closes the activity.
 */
package app.cf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.milerio.android.activity.WhatsNewActivity;
import com.milerio.android.bluescanner.office.R;

public final class WhatsNewClickAction implements View.OnClickListener {
    public final int kind;

    public final WhatsNewActivity activity;

    public WhatsNewClickAction(WhatsNewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                // A missing viewer app is caught, so the tap does nothing instead of crashing.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(activity.getString(R.string.commons_terms_of_service_url))));
                } catch (ActivityNotFoundException e) {
                    // no app available to open the link
                }
                break;
            case 1:
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(activity.getString(R.string.commons_privacy_policy_url))));
                } catch (ActivityNotFoundException e) {
                    // no app available to open the link
                }
                break;
            default:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sp.edit();
                // The stored version is the link string itself, so changing a link resource makes
                // it differ from the stored value.
                editor.putString("tos_version", activity.getString(R.string.commons_terms_of_service_url));
                editor.putString("privacy_policy_version", activity.getString(R.string.commons_privacy_policy_url));
                // apply writes in the background, so finish does not wait for the disk.
                editor.apply();
                activity.finish();
        }
    }
}
