/*
 * Handles clicks on the sign-in fragment's buttons by the id given at construction. Id 0 starts
 * the GET_ACCOUNTS request, whose answer then triggers sign-in, or shows a toast when Play
 * services are unavailable.
 */
package cloudsync;

import android.view.View;
import android.widget.Toast;

import com.milerio.android.bluescanner.office.R;

public final class SignInButtonClickListener implements View.OnClickListener {

    public final int id;
    public final SignInFragment fragment;

    public SignInButtonClickListener(SignInFragment fragment, int webViewId) {
        this.id = webViewId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0:
                if (fragment.playServicesAvailable) {
                    fragment.permissionHelper.request(fragment.requireActivity());
                }
                else {
                    Toast.makeText(fragment.requireContext(), R.string.microsheets_toast__google_play_service_unavailable, Toast.LENGTH_LONG).show();
                }
                break;
            // Every id other than 0, including the 1 the fragment passes, calls
            // signInModel.signIn() directly.
            default:
                fragment.signInModel.signIn();
                break;
        }
    }
}
