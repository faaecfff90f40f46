package app.license2;

/**
 * Exception whose message is followed by the message of its cause, if any.
 */
public final class LicenseException extends Exception {

    public LicenseException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public final String getMessage() {
        // With a cause, the cause's message follows after a blank line. A cause without a message
        // adds the text "null".
        String returnMessage;
        Throwable cause = getCause();
        String msg = super.getMessage();
        if (cause != null) {
            returnMessage = msg + "\n\n" + cause.getMessage();
        } else {
            returnMessage = msg;
        }
        return returnMessage;
    }
}
