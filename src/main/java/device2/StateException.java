package device2;

/**
 * A data source was used in a state that does not allow it: 1 when it is not open (or the
 * connection is not up), 0 when a server has no client connected.
 */
public final class StateException extends IoFailureException {

    public StateException(int state) {
        super(state == 0 ? FailureCode.NO_CLIENT_CONNECTED : FailureCode.NOT_CONNECTED);
    }

    public StateException(Exception cause) {
        super(FailureCode.NOT_CONNECTED, cause);
    }
}
