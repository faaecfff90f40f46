/*
 * Connects the platform's binding callbacks to a HistoryLocalClient. On connect it stores the
 * bound service and the CONNECTED state on the client, puts the client's listener at the head of
 * the service's client list and applies the operation mode. On disconnect it clears the service
 * and sets DISCONNECTED.
 */
package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;

import history.ConnectionState;
import history.HistoryLocalClient;
import history.LocalBinder;

import java.util.LinkedList;

/**
 * Service connection of kind 1: connects a {@link HistoryLocalClient} to the history service
 * and puts the client's mode first in the service's client list.
 */
public final class ServiceConnectionHandler implements ServiceConnection {

    public final int kind;
    public final HistoryLocalClient client;

    public ServiceConnectionHandler(int kind, HistoryLocalClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be the history service's LocalBinder; any other binder fails this cast
        // with a ClassCastException.
        HistoryLocalService service = ((LocalBinder) binder).service;
        client.service = service;
        client.state = ConnectionState.CONNECTED;
        ((LinkedList) service.clientHolder.target).addFirst(client.clientListener);
        // Runs only after the client's listener has been added at the head of the list.
        service.applyOperationMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After the system drops the connection, the client holds no service reference.
        client.service = null;
        client.state = ConnectionState.DISCONNECTED;
    }
}
