/*
 * Central holder for both connection sources. The constructor loads the server connection registry
 * from its store and loads the sheet connection manager, and both post change messages to one
 * dispatcher on the main looper. getAllConnections merges the ids of both sources.
 * onConnectionEvent saves whichever source changed, then calls refreshState, which updates the
 * ask-for-settings preference and tells the active session. The registry map is only read or
 * written while holding the registry's monitor, and getInstance throws until the static instance
 * field has been assigned.
 */
package com.milerio.android.bluescanner.office.connections;

import android.content.Context;
import android.os.Looper;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import history.ActivityScanLifecycle;
import app.connection.HistoryEnvironment;
import app.cf.EventDispatcher;
import app.db.job.DbJob;
import app.db.job.DbJobCommand;
import app.logging.Logger;
import app.logging.LoggerProvider;

import java.util.ArrayList;

public final class ConnectionManager {
    public final SheetConnectionManager sheetsManager;
    public final ConnectionRegistry connectionRegistry;
    /**
     * Null until a session is attached; while it is null, refreshState skips all session work.
     */
    public HistoryEnvironment activeSession;
    public final EventDispatcher handler;
    public final AppConfiguration preferences;
    public static final Logger log = LoggerProvider.getLogger("TEC-IT Connection Manager");
    /**
     * Must be assigned before getInstance is called, otherwise that call throws a
     * NullPointerException.
     */
    public static ConnectionManager instance;

    public ConnectionManager(Context ctx) {
        super();
        this.preferences = AppConfiguration.getInstance();
        // The dispatcher is created first so that the registry and the sheet manager both post
        // their change messages to it, and so to the main thread.
        this.handler = new EventDispatcher(Looper.getMainLooper(), this, 1);
        ConnectionRegistry registry = new ConnectionRegistry(ctx, handler);
        // Loading under the registry lock keeps other synchronized registry methods from seeing a
        // half-filled map. encryptionActive is computed from the loaded entries, and entries whose
        // notification id is -1 get the lowest free id.
        synchronized (registry) {
            registry.connections = registry.store.loadConnections();
            registry.encryptionActive = ConnectionRegistry.allConnectionsSettled(registry.getActiveConnections());
            for (SheetConnection2 connection : registry.connections.values()) {
                registry.assignNotificationId(connection);
            }
        }
        this.connectionRegistry = registry;
        this.sheetsManager = SheetConnectionManager.load(ctx, handler);
        sheetsManager.refreshStates();
        this.activeSession = null;
    }

    public static ConnectionManager getInstance() {
        ConnectionManager instance = ConnectionManager.instance;
        if (null != instance) {
            return instance;
        }
        throw new NullPointerException("Internal Error: ConnectionManager instance must be created before use!");
    }

    /**
     * Returns registry ids first, then sheet names, leaving out registry entries marked for
     * deletion. The registry part is copied under its lock, so the sheet manager call runs without
     * holding that lock.
     */
    public final ArrayList<String> getAllConnections() {
        ArrayList<String> allConnections = new ArrayList<>();
        ArrayList<String> registryConnections;
        synchronized (connectionRegistry) {
            registryConnections = new ArrayList<>();
            for (SheetConnection2 connection : connectionRegistry.connections.values()) {
                if (!connection.isToBeDeleted()) {
                    registryConnections.add(connection.getId());
                }
            }
        }
        allConnections.addAll(registryConnections);
        allConnections.addAll(sheetsManager.getConnectionNames());

        return allConnections;
    }

    /**
     * Counts the entries whose isConnected() is true; for example, three connections with two
     * connected give 2, and an empty list gives 0.
     */
    public static int countEncrypted(ArrayList<? extends Connection> connections) {
        int encrypted = 0;
        for (Connection currentConnection : connections) {
            if (currentConnection.isConnected()) {
                encrypted++;
            }
        }
        return encrypted;
    }

    /**
     * With updateRequired, KEY_ASK_FOR_SETTING becomes true only when both the registry and the
     * sheet manager are empty. When a session exists its listener hears of the change on every call.
     */
    public final void refreshState(boolean updateRequired) {
        // Only a change in list membership recomputes the preference. For example, registry size 0
        // and sheet size 2 store false, and both sizes 0 store true.
        if (updateRequired) {
            int size;
            synchronized (connectionRegistry) {
                size = connectionRegistry.connections.size();
            }
            boolean empty = 0 == size;
            preferences.prefs.putBoolean(empty && (0 == sheetsManager.size()), ScannerPreferences.ASK_FOR_SETTINGS);
        }

        HistoryEnvironment session = this.activeSession;
        if (null != session) {
            if (updateRequired) {
                // The counter update job is queued only for membership changes, while the listener
                // call below runs for any change.
                session.submitTask(new DbJob(DbJobCommand.UPDATE_COUNTERS_AND_NOTIFY));
            }
            ActivityScanLifecycle listener = session.listener;
            if (null != listener) {
                listener.onConnectionListChanged();
            }
        }
    }

    /**
     * Handles the CONNECTION_LIST_CHANGED messages of the registry (arg1 STO_SERVER) and of the
     * sheets manager (arg1 GOOGLE_SHEETS) on the main looper: the changed list is stored, and
     * arg2 (entries added or removed) asks for the state update.
     */
    public final void onConnectionEvent(android.os.Message message) {
        // what is used as an index into ConnectionEvent.values(), so an out-of-range value throws
        // before this check.
        if (ConnectionEventSwitchMap.$SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionEvent[ConnectionEvent.values()[message.what].ordinal()] != 1) {
            return;
        }
        // Any arg1 other than the STO_SERVER ordinal saves the sheet manager instead.
        if (message.arg1 == ConnectionType.STO_SERVER.ordinal()) {
            synchronized (connectionRegistry) {
                // Saving under the lock stops a concurrent updateConnections from changing the map
                // while it is serialized.
                connectionRegistry.store.saveConnections(connectionRegistry.connections);
            }
        } else {
            sheetsManager.save();
        }
        refreshState(message.arg2 != 0);
    }
}
