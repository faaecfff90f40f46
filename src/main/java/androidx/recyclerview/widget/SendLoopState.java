package androidx.recyclerview.widget;

import addin.pairing.PublishRequest2;
import app.db.job.DbManager;
import app.db.job.DetailedEntry;
import history.ServiceMode;

/**
 * The StdIO thread's shared request queue: the service mode set by the history service, the
 * time the connections were last received, and the pending history rows as publish requests.
 * An app class, kept in this package.
 */
public final class SendLoopState {
    /** Service mode, set by HistoryLocalService under this object's lock. */
    public ServiceMode serviceMode;
    /** Time in ms when the connections were last received; 0 when never. */
    public long connectionsReceivedAt;
    /** Seconds between two connection queries in POLL_CONNECTIONS mode. */
    public final int pollSeconds;

    public SendLoopState(int pollSeconds) {
        this.pollSeconds = pollSeconds;
    }

    /** The next row not yet sent (or confirmed, with includeLocked) with _ID >= id; -1 is any. */
    public PublishRequest2 nextUnsentRequest(long id, boolean includeLocked) {
        DbManager db = DbManager.instance;
        if (db == null) return null;
        DetailedEntry entry;
        synchronized (db) {
            entry = db.getSession().queryUnsentData(id, includeLocked);
        }
        return entry != null ? new PublishRequest2(entry, true) : null;
    }

    public synchronized ServiceMode getServiceMode() {
        return serviceMode;
    }

    /** Ms until the next connections query: 0 when due, -1 when this mode does not poll. */
    public synchronized long millisUntilConnectionsQuery() {
        if (serviceMode != ServiceMode.POLL_CONNECTIONS) return -1L;
        long remaining = connectionsReceivedAt + pollSeconds * 1000L - System.currentTimeMillis();
        return remaining > 0 ? remaining : 0L;
    }

    /** The connections were received now. */
    public synchronized void onConnectionsReceived() {
        connectionsReceivedAt = System.currentTimeMillis();
    }

    /** True when the history holds rows not yet sent. */
    public static boolean hasUnsentRows() {
        DbManager db = DbManager.instance;
        return db != null && db.counters != null && db.getCount(false) > 0;
    }
}
