package cloudsync;

import android.app.Activity;
import android.content.Context;

import app.config.AppConfiguration;

import com.milerio.android.bluescanner.TApplicationBase;

import java.util.concurrent.Executors;

import signinservice.GoogleSignInService;

/**
 * The Google account of the app, created once at start: signs in and out through Google's
 * sign-in service, grants OAuth scopes and holds the provider of the Sheets and Drive clients.
 * Sign-in events go to the sign-in fragment that is shown, which forwards them to its host.
 */
public final class DriveService implements SignInCallback {

    public static DriveService instance;

    /** Scopes of the Google Sheets connections. */
    public static final OAuthScope SHEETS_SCOPES = new OAuthScope("https://www.googleapis.com/auth/spreadsheets",
            "https://www.googleapis.com/auth/drive.metadata.readonly");

    /** Preference key of the signed-in account. */
    public static final String ACCOUNT_KEY = "GOOGLE_SIGN_IN_ACCOUNT";

    /** Request code of the access request started from the wizard's Sheets page. */
    public static final int ACCESS_REQUEST = 27;

    /** The signed-in account; null while signed out. */
    public final State state = new State();

    public final SheetsDriveProvider provider;
    public final Context context;
    public SignInFragment fragment;
    /** Receives the accounts once an authorization completes without a pending intent. */
    public AccountsResultCallback accountsCallback;

    public DriveService(TApplicationBase application) {
        this.context = application.getApplicationContext();
        this.provider = new SheetsDriveProvider(application, Executors.newCachedThreadPool());
        // The account of the last sign-in stays signed in.
        AppConfiguration config = AppConfiguration.instance;
        if (config != null) {
            state.account = provider.accountName = config.prefs.getString(ACCOUNT_KEY, null);
        }
        instance = this;
    }

    /**
     * Signs out when an account is signed in, else signs in with the account that Google's
     * sign-in service returns.
     */
    public final void signIn() {
        if (state.isSignedIn()) {
            onSignOutStarted();
            setAccount(null);
            onSignOutSuccess();
            return;
        }
        onSignInStarted();
        String accountName = GoogleSignInService.chooseAccount(context, (String) state.account);
        if (accountName == null) {
            onSignInFailed(new AuthResult(AuthStatus.NOT_SIGNED_IN, "No Google account on this device"));
        } else {
            setAccount(accountName);
            onSignInSuccess(accountName);
        }
    }

    /**
     * Asks the signed-in account for the scopes; the granted scopes (or the error) go to the
     * callback.
     */
    public final void requestPermissions(OAuthScope scopes, Object helper, AccountsResultCallback callback) {
        if (!state.isSignedIn()) {
            callback.onError(new app.auth.NotSignedInException());
            return;
        }
        callback.onAccountsLoaded(GoogleSignInService.grantScopes((String) state.account, scopes.permissions));
    }

    /** Same as requestPermissions, for the spreadsheet picker. */
    public final void authorize(OAuthScope scopes, Object helper, AccountsResultCallback callback) {
        requestPermissions(scopes, helper, callback);
    }

    /** Access request of the wizard's Sheets page: grants the Sheets scopes. */
    public final void requestAccess(int requestCode, Object launcher, AccountsResultCallback callback) {
        requestPermissions(SHEETS_SCOPES, launcher, callback);
    }

    private void setAccount(String accountName) {
        state.account = accountName;
        provider.accountName = accountName;
        provider.sheetsService = null;
        provider.driveService = null;
        provider.authorizedDrive = null;
        AppConfiguration config = AppConfiguration.instance;
        if (config != null) {
            config.prefs.putString(accountName, ACCOUNT_KEY);
        }
    }

    @Override
    public final void onSignInStarted() {
        if (fragment != null) fragment.onSignInStarted();
    }

    @Override
    public final void onSignInSuccess(String accountName) {
        if (fragment != null) fragment.onSignInSuccess(accountName);
    }

    @Override
    public final void onSignInFailed(AuthResult error) {
        if (fragment != null) fragment.onSignInFailed(error);
    }

    @Override
    public final void onSignOutStarted() {
        if (fragment != null) fragment.onSignOutStarted();
    }

    @Override
    public final void onSignOutSuccess() {
        if (fragment != null) fragment.onSignOutSuccess();
    }

    @Override
    public final void onSignOutFailed(AuthResult status) {
        if (fragment != null) fragment.onSignOutFailed(status);
    }

    /** The sign-in state: the account name, or null while signed out. */
    public static final class State {
        public Object account;

        public boolean isSignedIn() {
            return account != null;
        }
    }
}
