/*
 * Tracks the read side of one transport. startReading launches a ReadThread unless one is already
 * recorded, stopReading interrupts it and drops the handle, and the thread calls clearReadThread
 * when it exits. The instance monitor guards readThread and lock guards listener, so clearListener
 * does not wait on start or stop.
 */
package device;

import app.logging.Logger;

import datasource.BaseDatasource;


public final class DataReader {
    public static final Logger LOG = Device.log;
    public final Object lock;
    public final BaseDatasource transport;
    public final String name;
    public Device listener;
    public ReadThread readThread;

    public DataReader(Device listener, BaseDatasource transport, String id) {
        super();
        this.lock        = new Object();
        this.transport   = transport;
        this.name        = id;

        this.readThread  = null;

        this.listener    = listener;
    }

    public void clearListener() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    public synchronized void startReading() {
        if (this.readThread == null) {
            LOG.info("start data reader thread (" + this.name + ")");
            this.readThread  = new ReadThread(this);
            this.readThread.start();
        } else {
            LOG.info("start data reader thread (" + this.name + ") skipped - already running");
        }
    }

    public synchronized void stopReading() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }

    /**
     * Locks the reader object itself, the same monitor as the synchronized methods, so the exiting
     * thread's clear cannot interleave with startReading.
     */
    public static void clearReadThread(DataReader reader) {
        synchronized (reader) {
            reader.readThread = null;
        }
    }
}
