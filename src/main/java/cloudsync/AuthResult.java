package cloudsync;

/**
 * OK_RESULT is shared and carries no message; errors pass their own.
 */
public final class AuthResult {
    public static final AuthResult OK_RESULT = new AuthResult(AuthStatus.OK, null);
    public final AuthStatus status;
    public final String message;

    public AuthResult(AuthStatus status, String errorMessage) {
        this.status = status;
        this.message = errorMessage;
    }
}
