package clients;

/**
 * The clients of a service (kind 19: the history service, whose first client decides its
 * operation mode).
 */
public final class ClientManager {

    public final int kind;
    public final boolean locked;
    /** The client list. */
    public Object target;
    /** The service that owns the list. */
    public Object owner;

    public ClientManager(int kind, boolean locked) {
        this.kind = kind;
        this.locked = locked;
    }
}
