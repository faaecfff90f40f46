/*
 * Defines an IOException that carries an integer kind, fixed by each constructor: 0 when it wraps
 * a GoogleAuthException, 4 when the message is built from position, limit and length, 6 for the
 * depth cutoff, and the caller's value in the remaining constructors. getCause uses that kind to
 * return the stored cause typed as a GoogleAuthException for kind 0, and the recoverable-auth
 * subclasses narrow that type further. A static helper renders an HTTP response's status and
 * request line as text.
 */
package app.net;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;

public class CodedIoException extends IOException {

    /**
     * getCause treats kind 0 as holding a GoogleAuthException cause.
     */
    public final int errorKind;

    public CodedIoException(IndexOutOfBoundsException cause, int kind) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.",
                cause);
        errorKind = kind;
    }

    /**
     * Returns a builder with up to two lines, status code and message, then method and URL,
     * skipping what is absent; a status code of 0 counts as absent. Example: status 404, message
     * "Not Found" and a GET request give "404 Not Found", a newline, then "GET " and the URL.
     */
    public static StringBuilder formatErrorResponse(HttpResponse response) {
        StringBuilder builder = new StringBuilder();
        int statusCode = response.getStatusCode();
        if(statusCode != 0) {
            builder.append(statusCode);
        }

        String statusMessage = response.getStatusMessage();
        if(statusMessage != null) {
            if(statusCode != 0) {
                builder.append(' ');
            }

            builder.append(statusMessage);
        }

        HttpRequest request = response.getRequest();
        if(request != null) {
            if(builder.length() > 0) {
                builder.append('\n');
            }

            String requestMethod = request.getRequestMethod();
            if(requestMethod != null) {
                builder.append(requestMethod).append(' ');
            }

            builder.append(request.getUrl());
        }

        return builder;
    }

    public GoogleAuthException getRecoverableCause() {
            return (GoogleAuthException) super.getCause();
    }

    @Override
    public Throwable getCause() {
        return switch(errorKind) {
            case 0 -> getRecoverableCause();
            default -> super.getCause();
        };
    }

    public CodedIoException(String message, int kind) {
        super(message);
        errorKind = kind;
    }

    /** Create a {@code CodedIoException} with a message and cause. */
    public CodedIoException(String message, IndexOutOfBoundsException cause, int kind) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: "
                        .concat(message), cause);
        errorKind = kind;
    }

    /** Create a {@code CodedIoException} with a message built from the position, limit and length. */
    public CodedIoException(long pos, long limit, int len, IndexOutOfBoundsException cause) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: "
                        + ("Pos: " + pos + ", limit: " + limit + ", len: " + len), cause);

        errorKind = 4;
    }

    public CodedIoException(GoogleAuthException cause) {
        // The no-argument super leaves the cause unset, so initCause can set it here; Throwable's
        // initCause throws if a cause was already given to the constructor.
        super();
        errorKind = 0;
        initCause(cause);
    }

    public CodedIoException() {
        super(
                "Exceeded cutoff limit for max depth of cbor value");

        errorKind = 6;
    }

}
