package device2;

import transport.TransportInfo;

/**
 * Exception carrying a transport result; its message is the result's string form.
 */
public final class ServiceException extends Exception {

    /**
     * The result the exception was created from.
     */
    public final TransportInfo result;

    /**
     * Constructs a new {@link ServiceException} from the given result.
     *
     * @param result Service result.
     */
    public ServiceException(TransportInfo result) {
        // A null result throws NullPointerException here. The message is fixed at construction
        // from the result's string form.
        super(result.toString());
        this.result = result;
    }

}
