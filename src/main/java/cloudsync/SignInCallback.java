/*
 * Sign-in and sign-out lifecycle: started, success with the account name, or failure with an
 * AuthResult.
 */
package cloudsync;


public interface SignInCallback {

    void onSignInStarted();

    void onSignInSuccess(String accountName);

    void onSignInFailed(AuthResult error);

    void onSignOutStarted();

    void onSignOutSuccess();

    void onSignOutFailed(AuthResult status);
}
