package transfer;

/**
 * A request message or a history row could not be built or stored.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }
}
