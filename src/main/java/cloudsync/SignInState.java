/*
 * Sign-in and sign-out event kinds; each ordinal travels as a Message.what value.
 */
package cloudsync;

public enum SignInState {
    SIGN_IN_STARTED,
    SIGN_IN_SUCCESS,
    SIGN_IN_FAILED,
    SIGN_OUT_STARTED,
    SIGN_OUT_SUCCESS,
    SIGN_OUT_FAILED,
}
