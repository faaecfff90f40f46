package network;

import app.connection.HistoryEnvironment;

/**
 * Watches the default network and reports its state to the history environment.
 */
public final class NetworkMonitor {

    /** Set under this object's lock. */
    public HistoryEnvironment listener;
    public Object connectivityManager;
    public Object callback;

    public void report(boolean connected) {
        HistoryEnvironment target;
        synchronized (this) {
            target = listener;
        }
        if (target != null)
            target.onNetworkStateChanged(connected);
    }
}
