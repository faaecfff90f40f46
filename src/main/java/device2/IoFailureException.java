package device2;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Exception reporting network and I/O failures, exposing a {@link FailureCode}.
 *
 */
public class IoFailureException extends Exception {

    /**
     * Error code determining the type of signalled failure.
     */
    public final FailureCode failure;

    /**
     * Creates an IoFailureException, setting the 'failure' field
     * to the value matching the given exception.
     *
     * @param e The applicable exception.
     *
     * @return The exception created.
     */
    public static IoFailureException fromIOException(IOException e) {
        IoFailureException ex = null;
        // UnknownHostException is not a SocketException, so it is matched on its own before the
        // socket branch.
        if (e instanceof UnknownHostException) {
            ex = new IoFailureException(FailureCode.HOST_UNREACH, e);
        } else if (e instanceof SocketException) {
            SocketException se = (SocketException) e;
            int errno;
            Throwable cause = se.getCause();
            // An errno is only available when the socket error wraps an ErrnoException; 0 means
            // there is none.
            if(cause instanceof ErrnoException) {
                errno = ((ErrnoException) cause).errno;
            } else {
                errno = 0;
            }
            if (errno != 0) {
                if (errno == OsConstants.ENETUNREACH) {
                    ex = new IoFailureException(FailureCode.NET_UNREACH, se);
                } else if (errno == OsConstants.ETIMEDOUT) {
                    ex = new IoFailureException(FailureCode.TIMEOUT, se);
                } else if (errno == OsConstants.ECONNABORTED) {
                    ex = new IoFailureException(FailureCode.CONN_ABORTED, se);
                } else if (errno == OsConstants.ECONNRESET) {
                    ex = new IoFailureException(FailureCode.CONN_ABORTED, se);
                } else if (errno == OsConstants.ECONNREFUSED) {
                    ex = new IoFailureException(FailureCode.CONN_REFUSED, se);
                }
            } else {
                // No errno available: fall back to the message text
                String message = se.getMessage();
                if(message != null && message.indexOf("unreachable") > 0) {
                    ex = new IoFailureException(FailureCode.NET_UNREACH, se);
                }
            }
            // Unmatched errno values and messages end up here. A ConnectException counts as an
            // unreachable host, and anything else becomes FAILED.
            if (ex == null) {
                if (se instanceof ConnectException) {
                    ex = new IoFailureException(FailureCode.HOST_UNREACH, se);
                } else {
                    // This keeps se's message but chains se's cause, not se itself.
                    ex = new IoFailureException(se);
                }
            }
        } else if (e instanceof SocketTimeoutException) {
            // SocketTimeoutException is not a SocketException, so it reaches this branch.
            ex = new IoFailureException(FailureCode.TIMEOUT, e);
        } else if (e instanceof SSLException) {
            ex = new IoFailureException(FailureCode.SSL_FAILED, e);
        } else {
            ex = new IoFailureException(FailureCode.IO_ERROR, e);
        }
        return ex;
    }

    /**
     * Creates an IoFailureException, setting the 'failure' and 'message' fields
     * to the specified values.
     *
     * @param failure The error code.
     */
    public IoFailureException(FailureCode failure) {
        super(failure.toString());
        this.failure = failure;
    }

    /**
     * Creates a new IoFailureException, setting the 'failure' and 'message' fields
     * to the specified values.
     *
     * @param failure The error code.
     * @param e       The source exception.
     */
    public IoFailureException(FailureCode failure, Exception e) {
        super(failure.toString(), e);
        this.failure = failure;
    }

    /**
     * Creates an IoFailureException, setting the 'failure' field
     * to {@link FailureCode#FAILED}, the message to the message of the
     * specified exception (if any) and the cause to that exception's cause.
     *
     * @param e The source exception, or 'null'
     */
    public IoFailureException(Throwable e) {
        // A null e, or one without a message, yields "Unspecified error". The chained cause is e's
        // own cause, so e itself is not chained.
        super((e != null && e.getMessage() != null) ? e.getMessage() : FailureCode.FAILED.toString(), e != null ? e.getCause() : null);
        failure = FailureCode.FAILED;
    }
    
}
