/*
 * Connects an Activity to HistoryLocalService and tracks that link with a bound flag and a
 * ConnectionState. bind() starts the service if needed through BIND_AUTO_CREATE and moves to
 * CONNECTING. unbind() first removes this client's ResultHolder from the service's client list,
 * then unbinds and returns to DISCONNECTED. A bind() while bound, or an unbind() while unbound,
 * changes nothing.
 */
package history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import clients.ClientManager;

import app.logging.Logger;
import app.logging.LoggerProvider;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;

import connection.ServiceConnectionHandler;

import java.util.LinkedList;

/**
 * Binds an activity to the local history service.
 */
public final class HistoryLocalClient {

    public static final Logger LOGGER = LoggerProvider.getLogger("HistoryLocalClient");

    public final Activity activity;
    public final ServiceConnectionHandler serviceConnection;
    public HistoryLocalService service;
    public final ResultHolder clientListener;
    public final ActivityScanLifecycle callback;
    public ConnectionState state;
    public boolean bound;

    public HistoryLocalClient(Activity activity, ResultHolder clientListener, ActivityScanLifecycle callback) {
        // The same handler object must be passed to unbindService as to bindService, so it is
        // created once here and kept.
        serviceConnection = new ServiceConnectionHandler(1, this);
        this.activity = activity;
        this.service = null;
        this.clientListener = clientListener;
        this.callback = callback;
        this.state = ConnectionState.DISCONNECTED;
        this.bound = false;
    }

    public boolean bind() {
        LOGGER.info("HistoryClient.bind()");
        if (!bound) {
            ServiceStartParams params = new ServiceStartParams(activity);

            Intent intent = new Intent(params.context, HistoryLocalService.class);
            intent.putExtra(ServiceStartParams.START_MODE_EXTRA, params.startMode);

            // bound holds the bindService result, so a failed bind leaves the client DISCONNECTED
            // and a later bind() tries again.
            bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                state = ConnectionState.CONNECTING;
                LOGGER.info("HistoryClient.CONNECTING");
            } else {
                LOGGER.warn("Cannot bind to service %s!", "HistoryLocalService");
            }
        }
        return bound;
    }

    public void unbind() {
        LOGGER.info("HistoryClient.unbind()");
        if (bound) {
            if (service != null) {
                ClientManager registry = service.clientHolder;
                LinkedList clients = (LinkedList) registry.target;
                // This is checked before removal because removing the head changes which listener
                // is first; only in that case is the registry owner asked to reapply its operation
                // mode.
                boolean wasFirst = !clients.isEmpty() && clients.getFirst() == clientListener;
                clients.remove(clientListener);
                if (wasFirst) {
                    HistoryLocalService owner = (HistoryLocalService) registry.owner;
                    if (owner != null) {
                        owner.applyOperationMode();
                    }
                }
            }
            // The client fields are cleared only after unbindService, so the next bind() starts
            // from DISCONNECTED with no service.
            activity.unbindService(serviceConnection);
            bound = false;
            state = ConnectionState.DISCONNECTED;
            service = null;
			LOGGER.info("HistoryClient.DISCONNECTED");
		}
	}
}
