package history;

public final class ClientRegistration {

    public final ServiceMode mode;

    /**
     * HistoryLocalClient removes its listener from the registry by reference. equals is not
     * overridden, so identity decides.
     */
    public ClientRegistration(ServiceMode mode) {
        this.mode = mode;
    }
}
