/*
 * Keeps the server connections in a map keyed by addin id, merges incoming connection reports into
 * it, prunes entries while cancelling their notifications, and posts a change message to the
 * dispatcher. updateConnections first clears every newlyAdded flag and then marks each reported
 * entry. It then calls removeStaleConnections, which uses those flags to spare reported entries
 * that are marked for deletion. encryptionActive is recomputed from the active entries whenever
 * the list changes. ConnectionManager locks on the registry object before touching the map
 * directly.
 */
package com.milerio.android.bluescanner.office.connections;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import app.cf.EventDispatcher;
import app.logging.Logger;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class ConnectionRegistry {
    public final ConnectionStore store;
    /**
     * Cached result of allConnectionsSettled over the active entries; hasEncryptionEnabled also
     * requires at least one connected entry.
     */
    public boolean encryptionActive;
    public final EventDispatcher handler;
    public HashMap<String, SheetConnection2> connections;
    /**
     * Always true, as set in the constructor, so a change message is posted whenever something
     * changed.
     */
    public final boolean notifyEnabled;
    /**
     * Read by copyConnections. When false, copies are forced to Offline, and a request for active
     * copies returns nothing.
     */
    public boolean includeOffline;
    private final Context context;
    private static final Logger log = ConnectionManager.log;

    public ConnectionRegistry(Context context, EventDispatcher eventDispatcher) {
        super();
        this.connections = new HashMap<>();
        // Only the application context is held; it is used later to cancel notifications.
        this.context = context.getApplicationContext();

        // The store file sits in the app's private files directory, and the store creates it if it
        // is missing.
        this.store = new ConnectionStore(new File(context.getFilesDir(), "connectionList.json"));
        this.handler = eventDispatcher;
        this.notifyEnabled = true;
        this.encryptionActive = false;
        this.includeOffline = false;
    }

    /**
     * Returns true for an empty list. Otherwise it skips entries marked for deletion and returns
     * false if any online entry lacks ENABLED encryption, or if nothing is online and no offline
     * entry has encryption ENABLED. Example: one online ENABLED entry plus one offline entry
     * without it gives true; two offline entries without it give false; a list whose entries are
     * all marked for deletion gives false.
     */
    public static boolean allConnectionsSettled(List<SheetConnection2> connections) {
        if (0 < connections.size()) {
            // Online connections on which encryption is not enabled yet
            int onlineWaitingForAck = 0;
            // Online connections
            int connectionsOnline = 0;
            // Offline connections on which encryption is enabled
            int offlineWithActiveEncryption = 0;
            for (SheetConnection2 currentConnection : connections) {
                if (!currentConnection.isToBeDeleted()) {
                    if (ConnectionStatus.Online == currentConnection.connectionState) {
                        connectionsOnline++;
                        if (EncryptionError.ENABLED != currentConnection.getEncryptionState()) {
                            onlineWaitingForAck++;
                        }
                    } else if (EncryptionError.ENABLED == currentConnection.getEncryptionState()) { // Offline sheet with encryption enabled
                        offlineWithActiveEncryption++;
                    }
                }
            }

            if (0 < onlineWaitingForAck || (0 == connectionsOnline && 0 == offlineWithActiveEncryption)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized on the registry itself, which matches the locks ConnectionManager takes around
     * the map.
     */
    public final synchronized void updateConnections(ArrayList<SheetConnection2> newConnections) {
        boolean update = false;
        boolean changed = false;
        String addinId;

        // Mark all known connections as not added in this run
        for (SheetConnection2 currentConnection : connections.values()) {
            // Cleared so that, during the stale sweep, only entries reported in this call count as
            // newly added.
            currentConnection.newlyAdded = false;
        }

        // Iterate all new connections and check on which action we have to take in our local list
        for (SheetConnection2 newConnection : newConnections) {
            addinId = newConnection.getAddinId();
            SheetConnection2 connection;
            if (connections.containsKey(addinId)) { // We've already have this addin
                if (connections.containsKey(addinId)) {
                    connection = connections.get(addinId);
                } else {
                    connection = null;
                }

                // A Disconnected report removes the entry and cancels its notification instead of
                // merging the report.
                ConnectionStatus state = newConnection.connectionState;
                if (state == ConnectionStatus.Disconnected) {
                    // If it is the disconnected notification, then remove it from our maps
                    changed |= removeConnection(addinId);
                } else {
                    // Paused and Online clear the inactive timestamp. Any other state sets it
                    // once, keeping the first time the entry went inactive, so the 10-day pruning
                    // counts from that moment.
                    switch (state) {
                        case Disconnected:
                            throw new IllegalArgumentException("Cannot update disconnected connection.");
                        case Paused:
                        case Online:
                            // Reset inactive since when state is not offline
                            connection.setInactiveSince(0L);
                            break;
                        default:
                            if (0 == connection.getInactiveSince()) {
                                // Remember since when the addin is inactive
                                connection.setInactiveSince(System.currentTimeMillis());
                            }
                            break;
                    }

                    // mergeFrom returns whether stored data changed. That sets update, which
                    // triggers a message but with arg2 0.
                    update |= connection.mergeFrom(newConnection);
                }

                connection.newlyAdded = true;
            } else { // We do not have this addin so we add it to our map
                // No state check is made here, so a first report is stored as given, whatever its
                // state. It then gets the lowest free notification id.
                if (!connections.containsKey(newConnection.getAddinId())) {
                    connections.put(addinId, newConnection);
                    assignNotificationId(newConnection);

                    changed = true;
                }

                newConnection.newlyAdded = true;
            }
        }

        // Runs after the marking loop, so entries reported in this call are kept even if they are
        // marked for deletion.
        changed |= removeStaleConnections();

        if (changed || update) {
            if (this.notifyEnabled) {
                this.encryptionActive = allConnectionsSettled(getActiveConnections());
                Handler handler = this.handler;
                if (null != handler) {
                    Message message = Message.obtain();
                    message.what = ConnectionEvent.CONNECTION_LIST_CHANGED.ordinal();
                    message.obj = null;
                    message.arg1 = ConnectionType.STO_SERVER.ordinal();
                    // arg2 1 means entries were added or removed, which makes ConnectionManager
                    // update the preference and the counters. 0 means only the data of existing
                    // entries changed.
                    message.arg2 = changed ? 1 : 0;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Deletes entries that are marked for deletion and were not reported in the last update, and
     * entries inactive for more than 10 days. Example: an entry inactive since 12 days ago is
     * removed, while one with inactiveSince 0 never ages out. Ids are collected first and removed
     * afterwards, because removing inside the key-set loop would throw
     * ConcurrentModificationException. This method is not synchronized itself; here it is called
     * from updateConnections, which holds the lock.
     */
    public final boolean removeStaleConnections() {
        Calendar cal = Calendar.getInstance();
        // The threshold is the current local time minus 10 calendar days, in epoch milliseconds
        // like the stored inactive timestamps.
        cal.add(Calendar.DATE, -10);
        Date oldThreshold = cal.getTime();
        long lOldestSecond = oldThreshold.getTime();

        Set<String> addinIds = connections.keySet();
        HashSet<String> toDelete = new HashSet<>();
        for (String addinId : addinIds) {
            SheetConnection2 connection = connections.get(addinId);
            // If the sheet is locked for deletion and was not added in this run, always delete it
            if (connection.isToBeDeleted() && !connection.newlyAdded) {
                toDelete.add(addinId);
            } else {
                long lInactiveSince = connection.getInactiveSince();
                if ((0 != lInactiveSince) && (lInactiveSince < lOldestSecond)) {
                    toDelete.add(addinId);
                }
            }
        }

        for (String addinId : toDelete) {
            removeConnection(addinId);
        }
        return !toDelete.isEmpty();
    }

    /**
     * Returns the live objects, not copies, of the entries not marked for deletion. The method is
     * unsynchronized, and every caller shown here holds the registry lock.
     */
    public final ArrayList<SheetConnection2> getActiveConnections() {
        ArrayList<SheetConnection2> activeConnections = new ArrayList<>();
        for (SheetConnection2 connection : connections.values()) {
            if (!connection.isToBeDeleted()) {
                activeConnections.add(connection);
            }
        }
        return activeConnections;
    }

    /**
     * Skips entries marked for deletion. With active false it copies every remaining entry. With
     * active true it copies an entry only when includeOffline is set and the entry is connected.
     * When includeOffline is false, each copy's state is set to Offline.
     */
    public final ArrayList<SheetConnection2> copyConnections(boolean active) {
        ArrayList<SheetConnection2> copyOfConnections = new ArrayList<>();
        for (SheetConnection2 connection : connections.values()) {
            if (!connection.isToBeDeleted()) {
                if (!active || (includeOffline && connection.isConnected())) {
                    SheetConnection2 copy = new SheetConnection2(connection);
                    if (!includeOffline) {
                        copy.connectionState = ConnectionStatus.Offline;
                    }

                    copyOfConnections.add(copy);
                }
            }
        }
        return copyOfConnections;
    }

    // Returns copies of the connected connections
    public final synchronized ArrayList<SheetConnection2> getConnections() {
        // Holds the lock while copying, so the returned list can be used without it.
        return copyConnections(true);
    }

    /**
     * An entry that already has an id other than -1 keeps it. Otherwise the ids in use are
     * gathered in sorted order and the first gap counting up from 1 is taken. For example, ids
     * {1,2,4} give 3, ids {2,3} give 1, and no ids give 1.
     */
    public final void assignNotificationId(SheetConnection2 connection) {
        int notificationId = connection.getNotificationId();
        if (notificationId == -1) {
            // Collect all assigned ids
            TreeSet<Integer> ids = new TreeSet<>();
            for (SheetConnection2 currentConnection : connections.values()) {
                notificationId = currentConnection.getNotificationId();
                if (notificationId != -1) {
                    ids.add(Integer.valueOf(notificationId));
                }
            }

            // Find first id gap
            notificationId = 1;
            for (Integer id : ids) {
                if (id != notificationId) {
                    break;
                }
                notificationId++;
            }

            connection.setNotificationId(notificationId);
        }
    }

    /**
     * Marks every connected entry Invalid, without posting a change message or saving.
     */
    public final synchronized void invalidateConnections() {
        for (SheetConnection2 connection : connections.values()) {
            if (connection.isConnected()) {
                connection.connectionState = ConnectionStatus.Invalid;
            }
        }
    }

    /**
     * Returns true only when the id was present; an entry with a notification id other than -1
     * also has that notification cancelled.
     */
    public final boolean removeConnection(String addinId) {
        if (connections.containsKey(addinId)) {
            SheetConnection2 remConnection = connections.remove(addinId);

            int notificationId = remConnection.getNotificationId();
            if (notificationId != -1) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                // On API 24 and up, the active notifications are read before cancelling, so the
                // removed notification and its group can still be found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StatusBarNotification[] activeNotifications = ((NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
                    manager.cancel(null, notificationId);

                    // Also cancel the group summary when the removed notification was its only child
                    StatusBarNotification removed = null;
                    for (StatusBarNotification active : activeNotifications) {
                        if (removed == null && active.getId() == notificationId) {
                            removed = active;
                        }
                    }
                    if (removed != null) {
                        String group = removed.getNotification().getGroup();
                        ArrayList<StatusBarNotification> children = new ArrayList<>();
                        StatusBarNotification summary = null;
                        for (StatusBarNotification active : activeNotifications) {
                            if (group.equals(active.getNotification().getGroup())) {
                                if ((active.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                                    summary = active;
                                } else {
                                    children.add(active);
                                }
                            }
                        }
                        Pair<StatusBarNotification, List<StatusBarNotification>> groupInfo = new Pair<>(summary, children);
                        // Example: a group with a summary and children {5} loses its summary when
                        // 5 is removed, while a group with children {5,6} keeps it.
                        if (groupInfo.first != null && groupInfo.second.size() == 1
                                && groupInfo.second.get(0).getId() == notificationId) {
                            int summaryId = groupInfo.first.getId();
                            manager.cancel(null, summaryId);
                        }
                    }
                } else {
                    // Below API 24 only the notification itself is cancelled, and any group
                    // summary is left alone.
                    manager.cancel(null, notificationId);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the cached settled flag is set and at least one active entry reports
     * isConnected().
     */
    public final synchronized boolean hasEncryptionEnabled() {
        // Only connected connections are counted
        return encryptionActive &&
                (0 < ConnectionManager.countEncrypted(getActiveConnections()));
    }
}
