/*
 * Owns the Google Sheets connections and persists them as JSON in connections_gsheets.json under
 * the app's files directory. load builds an instance and fills it from that file, and save writes
 * the whole list back. refreshStates either starts an asynchronous update through
 * SheetConnectionUpdater when DriveService reports a signed-in session, or marks every stored
 * connection disconnected. notifyListChanged announces changes as a Message on the
 * EventDispatcher. The methods that read or change the list synchronize on the instance;
 * findConnection does not, and mergeConnections calls it while holding that lock.
 */
package com.milerio.android.bluescanner.office.connections;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cloudsync.DriveService;
import app.dispatch.ResponseCallback;
import app.cf.EventDispatcher;
import app.logging.Logger;
import app.logging.LoggerProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SheetConnectionManager {
    public static final Logger LOG = LoggerProvider.getLogger("Acme SheetConMgr");
    /**
     * Replaced wholesale by load; findConnection returns stored elements, while the list getters
     * hand out new objects.
     */
    public List<SheetConnection> connections = new ArrayList();
    public final File file;
    public final EventDispatcher handler;
    /**
     * Set to true in the only constructor, so notifyListChanged sends whenever a dispatcher is
     * present.
     */
    public final boolean notificationsEnabled;

    public SheetConnectionManager(Context context, EventDispatcher eventDispatcher) {
        this.file = new File(context.getFilesDir(), "connections_gsheets.json");
        this.handler = eventDispatcher;
        this.notificationsEnabled = true;
    }

    public static SheetConnectionManager load(Context context, EventDispatcher eventDispatcher) {
        SheetConnectionManager sheetConnectionManager = new SheetConnectionManager(context, eventDispatcher);
        synchronized (sheetConnectionManager) {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(sheetConnectionManager.file))) {
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.registerTypeAdapter(util.ExtraValuePair.class, new SheetConnection.GsonAdditionalDataAdapter());
                ConnectionsData connectionsData = gsonBuilder.create().fromJson(bufferedReader, ConnectionsData.class);
                // A null result, as Gson gives for an empty file, keeps the empty list.
                if (connectionsData != null) {
                    sheetConnectionManager.connections = ConnectionsData.connectionsOf(connectionsData);
                    Iterator it = sheetConnectionManager.connections.iterator();
                    while (it.hasNext()) {
                        // Every loaded entry is reset to connected with status OK, replacing
                        // whatever state the file held, until refreshStates updates it.
                        SheetConnection sheetConnection = (SheetConnection) it.next();
                        sheetConnection.connected = true;
                        sheetConnection.status = SheetsTransmitResult.OK;
                    }
                }
            } catch (IOException e) {
                LOG.info("readFromFile() for file '%s' failed\n%s", sheetConnectionManager.file.getName(), e.getMessage());
                LOG.warn("Internal Error: Cannot load sheet connections file");
            } catch (com.google.gson.JsonParseException e) {
                LOG.info("Parse JSON for file '%s' failed\n%s", sheetConnectionManager.file.getName(), e.getMessage());
                LOG.warn("Internal Error: Cannot load sheet connections file. Invalid data.");
            }
        }
        return sheetConnectionManager;
    }

    /**
     * Sends what as the event ordinal (0 for CONNECTION_LIST_CHANGED), arg1 as the GOOGLE_SHEETS
     * type ordinal and arg2 as 1 or 0 for the changed flag; nothing is sent without a dispatcher.
     */
    public final void notifyListChanged(boolean changed) {
        if (this.notificationsEnabled) {
            Handler dispatcher = this.handler;
            if (dispatcher != null) {
                ConnectionType type = ConnectionType.GOOGLE_SHEETS;
                ConnectionEvent event = ConnectionEvent.CONNECTION_LIST_CHANGED;
                int ordinal = type.ordinal();
                Message message = Message.obtain();
                message.what = event.ordinal();
                message.obj = null;
                message.arg1 = ordinal;
                message.arg2 = changed ? 1 : 0;
                dispatcher.sendMessage(message);
            }
        }
    }

    /**
     * A null or empty id returns null without scanning; with duplicate ids the first entry wins.
     */
    public final SheetConnection findConnection(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (SheetConnection sheetConnection : this.connections) {
                if (sheetConnection.getId().equals(id)) {
                    return sheetConnection;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list of new SheetConnection objects made from the stored ones, all taken under
     * the lock.
     */
    public final synchronized ArrayList getConnectionCopies() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (SheetConnection sheetConnection : this.connections) {
            arrayList.add(new SheetConnection(sheetConnection));
        }
        return arrayList;
    }

    /**
     * Collects each connection's getId(), not its display name.
     */
    public final synchronized ArrayList getConnectionNames() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (SheetConnection sheetConnection : this.connections) {
            arrayList.add(sheetConnection.getId());
        }
        return arrayList;
    }

    public final synchronized ArrayList getOnlineConnections() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (SheetConnection sheetConnection : this.connections) {
            if (sheetConnection.isConnected()) {
                arrayList.add(new SheetConnection(sheetConnection));
            }
        }
        return arrayList;
    }

    public final synchronized int size() {
        return this.connections.size();
    }

    /**
     * Only updates connections already stored: entries with unknown ids are ignored, so nothing is
     * ever added. syncWith runs for every match, and the result is true if any of them reported a
     * change.
     */
    public final synchronized boolean mergeConnections(List<SheetConnection> list) {
        boolean changed;
        changed = false;
        for (SheetConnection sheetConnection : list) {
            SheetConnection findConnection = findConnection(sheetConnection.getId());
            if (findConnection != null) {
                changed = findConnection.syncWith(sheetConnection) | changed;
            }
        }
        return changed;
    }

    public final synchronized void refreshStates() {
        ArrayList arrayList = new ArrayList();
        for (SheetConnection sheetConnection : this.connections) {
            // Pairs of spreadsheet id and sheet id, gathered under the lock before any remote
            // call.
            arrayList.add(new androidx.core.util.Pair<>(sheetConnection.getSpreadsheetId(), sheetConnection.getSheetId()));
        }
        // When signed in, the result arrives later through the ResponseCallback, and nothing is
        // merged or announced here.
        if (DriveService.instance.state.isSignedIn()) {
            SheetConnectionUpdater.updateConnections(arrayList, new ResponseCallback(5, this));
            return;
        }
        // Without an active session every known connection is reported as disconnected
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            androidx.core.util.Pair pair = (androidx.core.util.Pair) it.next();
            // The placeholder holds only the spreadsheet and sheet ids, with connected set to
            // false, and syncWith passes that state on to the matching stored entry.
            SheetConnection sheetConnection2 = new SheetConnection((String) pair.first, null, (Integer) pair.second, null, null, null, null);
            sheetConnection2.connected = false;
            sheetConnection2.status = SheetsTransmitResult.OK;
            arrayList2.add(sheetConnection2);
        }
        if (mergeConnections(arrayList2)) {
            // Announces only when at least one stored connection changed.
            notifyListChanged(false);
        }
    }

    /**
     * Overwrites the file with the full list. A write failure is only logged and not reported to
     * the caller, so the file may be left partly written.
     */
    public final synchronized void save() {
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(this.file))) {
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            gsonBuilder.registerTypeAdapter(util.ExtraValuePair.class, new SheetConnection.GsonAdditionalDataAdapter());
            bufferedWriter.write(gsonBuilder.create().toJson(new ConnectionsData(this.connections)));
        } catch (IOException e) {
            LOG.info("writeToFile() for file '%s' failed\n%s", this.file.getName(), e.getMessage());
            LOG.warn("Internal Error: Cannot save sheet connections file");
        }
    }
}
