package app.auth;

/**
 * A Google call was made while no account is signed in.
 */
public class NotSignedInException extends Exception {

    public NotSignedInException() {
        super("Not signed in");
    }
}
