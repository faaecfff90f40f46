package app.scan.datawedge;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

/**
 * Readable messages of failed background calls.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * The error message the Google server sent, else the exception's own message, else its class
     * name; null for no exception.
     */
    public static String describe(Throwable error) {
        if (error == null) {
            return null;
        }
        if (error instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) error).getDetails() != null) {
            return ((GoogleJsonResponseException) error).getDetails().getMessage();
        }
        String message = error.getLocalizedMessage();
        return message != null ? message : error.getClass().getSimpleName();
    }
}
