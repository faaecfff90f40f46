package transfer;

/**
 * A response of the add-in relay could not be read or does not fit the request.
 */
public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }
}
