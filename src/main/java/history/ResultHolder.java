/*
 * Wraps one fixed ServiceMode; HistoryLocalClient uses an instance as its client listener.
 */
package history;

public final class ResultHolder {

    public final ServiceMode mode;

    public ResultHolder(ServiceMode mode) {
        this.mode = mode;
    }
}
