package history;

public final class ClientRegistration {

    public final ServiceMode result;

    /**
     * HistoryLocalClient removes its listener from the registry by reference. equals is not
     * overridden, so identity decides.
     */
    public ClientRegistration(ServiceMode result) {
        this.result = result;
    }
}
