package history;

public final class ResultHolder {

    public final ServiceMode result;

    /**
     * HistoryLocalClient removes its listener from the registry by reference. equals is not
     * overridden, so identity decides.
     */
    public ResultHolder(ServiceMode result) {
        this.result = result;
    }
}
