/*
 * Turns a dialog button press into one of five actions chosen by kind. Each action casts target to
 * the type it needs, so the kind given to the constructor must match the target's class or onClick
 * throws ClassCastException. Kinds 0 to 3 return a license result, open another dialog, open a
 * store page or start sign-in; any other kind saves a list preference choice.
 */
package app.cf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.activity.AbstractLicenseAcquisition;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;
import com.milerio.androidx.preference.ListPreferenceMessage;

public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    public DialogClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                AbstractLicenseAcquisition acquisition = (AbstractLicenseAcquisition)target;
                Intent licenseIntent = new Intent();
                licenseIntent.putExtra("licenseDetail", acquisition.successMessage);
                // -1 is Activity.RESULT_OK; the caller gets successMessage under the extra
                // licenseDetail.
                acquisition.setResult(-1, licenseIntent);
                acquisition.finish();
                break;
            case 1:
                ((CommonPreferences)target).showDialog(2);
                break;
            case 2:
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rhmsoft.fm&hl=en"));
                ((Activity)target).startActivity(i);
                break;
            case 3:
                SignInActivity.launch((FragmentActivity)target);
                break;
            default:
                ListPreferenceMessage preference = (ListPreferenceMessage)target;
                CharSequence[] entryValues = preference.getEntryValues();
                // which is the tapped row and indexes entryValues; the value is saved only if the
                // change listener accepts it, but the dialog closes either way.
                if (preference.callChangeListener(entryValues[which].toString()))
                    preference.setValue(entryValues[which].toString());

                dialog.dismiss();
        }
    }
}
