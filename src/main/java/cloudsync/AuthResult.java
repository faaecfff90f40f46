package cloudsync;

/**
 * OK_RESULT is shared and carries no message; errors pass their own. A failed sign-in or sign-out
 * is reported with one, so it can be handled like any other failure.
 */
public final class AuthResult extends Exception {
    public static final AuthResult OK_RESULT = new AuthResult(AuthStatus.OK, null);
    public final AuthStatus status;
    public final String message;

    public AuthResult(AuthStatus status, String errorMessage) {
        super(errorMessage);
        this.status = status;
        this.message = errorMessage;
    }
}
