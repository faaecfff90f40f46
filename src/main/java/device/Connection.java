/*
 * Tracks the connect state of one transport. startConnect launches at most one ConnectThread,
 * stopConnect interrupts it, and the thread clears the handle itself on exit. Two monitors are
 * used: the Connection object guards connectThread, through the synchronized methods and
 * clearConnectThread, while lock guards listener for callbacks.
 */
package device;

import app.logging.Logger;

import datasource.BaseDatasource;


public final class Connection {
    public static final Logger LOG = Device.log;
    public final Object lock;

    public final int connectTimeout;

    public final BaseDatasource transport;
    public Device listener;
    public ConnectThread connectThread;

    public final String name;


    public Connection(Device listener, BaseDatasource transport, int connectTimeout, String name) {
        this.lock        = new Object();
        this.transport   = transport;
        this.connectThread = null;
        this.connectTimeout = connectTimeout;
        this.name        = name;

        this.listener    = listener;
    }

    public void clearListener() {
        synchronized (lock) {
            this.listener = null;
        }
    }

    public synchronized boolean isConnecting() {
        return (this.connectThread != null);
    }

    /**
     * While a thread is still recorded, a second call is only logged, and its maxAttempts and
     * retryInterval are ignored.
     */
    public synchronized void startConnect(int maxAttempts, int retryInterval) {
        if (connectThread == null) {
            LOG.info("start connect thread (" + name + ")");
            connectThread = new ConnectThread(this, maxAttempts, retryInterval);
            connectThread.start();
        } else {
            LOG.info("start connect thread (" + name + ") skipped - already running");
        }
    }

    public synchronized void stopConnect() {
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
    }

    public static void clearConnectThread(Connection conn) {
        synchronized (conn) {
            conn.connectThread = null;
        }
    }
}
