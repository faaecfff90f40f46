/*
 * Relays ConnectivityManager network events to a NetworkMonitor as a boolean: true when a network
 * becomes available, false when one is lost.
 */
package callbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import network.NetworkMonitor;

/**
 * Network callback of kind 1: passes network availability to a {@link NetworkMonitor}.
 */
public final class NetworkCallback extends ConnectivityManager.NetworkCallback {

    public final int kind;
    public final NetworkMonitor monitor;

    public NetworkCallback(int kind, NetworkMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        monitor.report(true);
    }

    @Override
    public void onLost(Network network) {
        // Only the boolean reaches the monitor; which network was lost is dropped.
        monitor.report(false);
    }
}
