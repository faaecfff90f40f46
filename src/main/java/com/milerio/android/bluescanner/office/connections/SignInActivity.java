package com.milerio.android.bluescanner.office.connections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preference.PreferencesActivity;
import com.milerio.android.bluescanner.preference.PreferencesLauncher;

import licensing.LicenseManager;
import signin.GoogleSignIn;
import signin.GoogleSignInFragment;

/**
 * SignInActivity is showing and handling Google Sign-In.
 */
public class SignInActivity extends AppCompatActivity implements GoogleSignIn.SignInListener {

    public TextView errorView;

    /**
     * Starts the SignIn process.
     */
    public static void startSignIn(@NonNull final Activity activity) {

        Intent intent = new Intent(activity, SignInActivity.class);

        // Sign-in counts as in-app when started from the connections screen, or from the
        // preferences while in-app is enabled.
        boolean forInapp = (activity instanceof ConnectionsActivity || (activity instanceof PreferencesActivity && LicenseManager.getInstance().isInAppEnabled()));
        boolean preventStartLicensing = !forInapp && LicenseManager.getInstance().isLicensingRequired();

        // When licensing is required and the sign-in is not in-app, the intent is handed to
        // PreferencesLauncher instead of being started directly.
        if (preventStartLicensing) {
            PreferencesLauncher.launch(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        initSignInGoogle();

        // restore saved instance state
        errorView = findViewById(R.id.activity_signin_tvError_google);
        // On recreation the error view is always made visible, even if the restored text is empty.
        // On a first create, the layout's default visibility is kept.
        if (savedInstanceState != null) {

            // if error message is saved, restore
            final String errorMessage = savedInstanceState.getString("ERROR");
            if (!TextUtils.isEmpty(errorMessage)) {
                errorView.setText(errorMessage);
            }
            // always make error message visible
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save error message
        final CharSequence errorMessage = errorView.getText();
        // An empty string is saved when no error is shown; on restore it leaves the text untouched
        // but still shows the view.
        outState.putString("ERROR", errorMessage.toString());
    }

    /**
     * Setup for GoogleSigninClient.
     */
    private void initSignInGoogle() {
        final FragmentManager manager = getSupportFragmentManager();

        // find the retained fragment on activity restarts
        GoogleSignInFragment fragment = (GoogleSignInFragment) manager.findFragmentById(R.id.activity_signin_frameGoogle);

        // create the fragment and data the first time
        if (fragment == null || fragment.D) {
            // add the fragment
            fragment = new GoogleSignInFragment();
            // A new fragment is added only when none is attached to the frame or when D is set on
            // the one found. This avoids stacking a second fragment on restarts.
            BackStackRecord transaction = new BackStackRecord(manager);
            transaction.doAddOp(R.id.activity_signin_frameGoogle, fragment, null, 1);
            transaction.f();
        }
    }

    /**
     * Method which is called when sign in has been finished.
     */
    @Override
    public final void onSignInFinished() {
    }

    /**
     * Method which is called when authentication was successful.
     */
    @Override
    public final void onAuthSucceeded() {
        // hide progress
        AppComponents.getInstance().progressController.hide();

        // hide error message
        showError(null);
    }

    /**
     * Method which is called when authentication failed.
     */
    @Override
    public final void onAuthFailed(Exception e) {
        // hide progress
        AppComponents.getInstance().progressController.hide();

        // show error message
        final String errorMessage = GoogleSignIn.getErrorMessage(e);
        showError(errorMessage);
    }

    /**
     * Method which is called when GoogleSignOut was successful.
     */
    @Override
    public final void onSignedOut() {
        // hide progress
        AppComponents.getInstance().progressController.hide();

        // hide error message
        showError(null);
    }

    /**
     * Method which is called when sign in has been started.
     */
    @Override
    public final void onSignInStarted() {
        // nothing to do
    }

    /**
     * Method which is called when a request failed.
     */
    @Override
    public final void onRequestFailed(Exception e) {
        // Any in-progress indicator is hidden before the error text is shown, the same as on an
        // authentication failure.
        AppComponents.getInstance().progressController.hide();

        // show error message
        final String message = GoogleSignIn.getErrorMessage(e);
        showError(message);
    }

    /**
     * Shows the given error message on the errorView and hides the view if the message is empty.
     */
    public final void showError(String message) {
        errorView.setText(message);
        // A null or empty message hides the view, which is how the success callbacks clear the
        // error.
        errorView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
