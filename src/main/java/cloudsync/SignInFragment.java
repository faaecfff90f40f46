/*
 * Builds the sign-in screen around the shared DriveService instance and passes each SignInCallback
 * event on to the hosting activity, which must implement SignInCallback. onCreate registers the
 * GET_ACCOUNTS request. onCreateView wires the buttons and registers the fragment with
 * DriveService, and onDestroyView removes that registration. Each event handler refreshes the
 * widgets through updateUi and then forwards the event to the activity callback, if one is
 * attached.
 */
package cloudsync;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.google.android.gms.common.SignInButton;
import com.milerio.android.bluescanner.office.R;

import app.permissions.PermissionRequest;
import app.permissions.PermissionRequester;
import util.StringUtils;

/**
 * A sign in fragment with 2 buttons and a text view.
 * One button starts the sign in workflow, the other one triggers sign out.
 * The text view reacts accordingly, showing a label that indicates if the user is signed in.
 */
public class SignInFragment extends Fragment implements SignInCallback {

    /**
     * Read from DriveService.instance in the constructor, so that instance must already be set
     * when the fragment is created.
     */
    public final DriveService signInModel;
    public SignInCallback callback;
    public SignInButton signInButton;
    public Button signOutButton;
    public TextView statusText;
    /**
     * Restored from saved state in onCreateView, defaulting to true; when false, updateUi disables
     * both buttons and the status text whatever the sign-in state.
     */
    public boolean controlsEnabled;

    /**
     * Set in onCreateView and read by the sign-in button's listener to choose between the
     * permission request and a toast.
     */
    public boolean playServicesAvailable;
    public PermissionRequester permissionHelper;

    public SignInFragment() {
        this.signInModel = DriveService.instance;
        this.callback = null;
        this.controlsEnabled = true;
    }

    /**
     * Attaches the callback here only below API 23; the Context overload below attaches it on
     * every version.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.attachCallback(activity);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity, and
        // attachCallback throws if the activity lacks SignInCallback.
        this.attachCallback((Activity) context);
    }

    /**
     * The GET_ACCOUNTS request is registered while the fragment is created, as the result API
     * requires.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionRequester permissionHelper = new PermissionRequester();
        PermissionRequest request = new PermissionRequest(Manifest.permission.GET_ACCOUNTS);
        request.requestCode = 25;
        request.rationaleId = R.string.commons_permissions_rationale_google_signIn;
        permissionHelper.add(request);
        // Once GET_ACCOUNTS is answered, the sign-in runs.
        permissionHelper.bind(this, result -> this.signInModel.signIn());

        this.permissionHelper = permissionHelper;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without saved state the controls start enabled; with saved state, a missing key also
        // falls back to true.
        if (savedInstanceState != null) {
            this.controlsEnabled = savedInstanceState.getBoolean(SignInFragment.STATE_CONTROLS_ENABLED, true);
        }
        else {
            this.controlsEnabled = true;
        }
        // Inflated without attaching to the container, as the fragment manager adds the view; Play
        // services availability is then checked once for each view creation.
        View view = inflater.inflate(R.layout.fragment_microsheets_signin, container, false);

        // check whether the google play services are available
        this.playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(view.getContext(),
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;
        this.signInButton = (SignInButton) view.findViewById(R.id.microsheets_fragment_signin_btSingIn);
        this.signOutButton = (Button) view.findViewById(R.id.microsheets_fragment_signin_btSingOut);
        this.statusText = (TextView) view.findViewById(R.id.microsheets_fragment_signin_tvStatus);

        // register listeners
        signInButton.setOnClickListener(new SignInButtonClickListener(this, 0));
        // The click listener branches on this id, so the sign-in button's 0 and this button's 1
        // must match its switch.
        signOutButton.setOnClickListener(new SignInButtonClickListener(this, 1));

        // Must follow the findViewById calls, since updateUi writes to all three views.
        updateUi();

        // Gives DriveService a reference to this fragment while its views exist; onDestroyView
        // sets it back to null.
        signInModel.fragment = this;

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        signInModel.fragment = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Each event handler checks for null, so events reaching a detached fragment update only
        // the widgets.
        this.callback = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreateView reads back.
        outState.putBoolean(SignInFragment.STATE_CONTROLS_ENABLED, this.controlsEnabled);
    }

    @Override
    public final void onSignInStarted() {
        // Disables only the sign-in button and the status text; the success and failure handlers
        // restore the widgets through updateUi.
        signInButton.setEnabled(false);
        this.statusText.setEnabled(false);
        if (this.callback != null)
            this.callback.onSignInStarted();
    }

    @Override
    public final void onSignInSuccess(String accountName) {
        this.updateUi();
        if (this.callback != null)
            this.callback.onSignInSuccess(accountName);
    }

    @Override
    public final void onSignInFailed(AuthResult status) {
        this.updateUi();
        if (this.callback != null)
            this.callback.onSignInFailed(status);
    }

    @Override
    public final void onSignOutStarted() {
        // Disables only the sign-out button and the status text until a sign-out result arrives.
        signOutButton.setEnabled(false);
        this.statusText.setEnabled(false);
        if (this.callback != null)
            this.callback.onSignOutStarted();
    }

    @Override
    public final void onSignOutSuccess() {
        this.updateUi();
        if (this.callback != null)
            this.callback.onSignOutSuccess();
    }

    @Override
    public final void onSignOutFailed(AuthResult error) {
        this.updateUi();
        if (this.callback != null)
            this.callback.onSignOutFailed(error);
    }

    /**
     * Throws a RuntimeException rather than leaving callback null when the activity does not
     * implement SignInCallback.
     */
    public final void attachCallback(Activity activity) {
        if (activity instanceof SignInCallback) {
            this.callback = (SignInCallback) activity;
        }
        else {
            throw new RuntimeException(StringUtils.join("Internal Error: ", activity.toString(), " must implement MicroSheetsSignIn.CallbackListener"));
        }
    }

    /**
     * Derives every widget state from the model's sign-in state and controlsEnabled. Signed in
     * with controls enabled: sign-out is visible and enabled, and sign-in is hidden and disabled.
     * With controlsEnabled false, both buttons end up disabled. The signed-in text is set only
     * while an activity is attached, since getString needs one; otherwise the old text stays.
     */
    public final void updateUi() {
        // get the state of the sign in model
        boolean isSignedIn = this.signInModel.state.isSignedIn();

        if (isSignedIn) {
            if (this.getActivity() != null) {
                // state.account is cast to String, so it must hold the account name or null.
                final String text = this.getString(R.string.microsheets_fragment_signin__tvInfo_signedin_text, (String) this.signInModel.state.account);
                this.statusText.setText(text);
            }
        }
        else {
            this.statusText.setText(R.string.microsheets_fragment_signin__tvInfo_signin_text);
        }

        this.signInButton.setEnabled(this.controlsEnabled && !isSignedIn);
        this.signOutButton.setEnabled(this.controlsEnabled && isSignedIn);
        this.statusText.setEnabled(this.controlsEnabled);
        this.signInButton.setVisibility(isSignedIn ? View.GONE : View.VISIBLE);
        this.signOutButton.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreateView.
     */
    private static final String STATE_CONTROLS_ENABLED = "state_signInFragment_controls_enabled";
}
