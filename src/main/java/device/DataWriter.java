/*
 * Queues outgoing chunks for a WriteThread and wakes it through waitState. enqueue puts a Chunk on
 * the queue and then moves waitState. From WAIT it goes to SEND with a notify. From any other
 * state it goes to SKIP_WAIT, so the writer's next pass does not wait. startWriting must run
 * before enqueue, because waitState stays null until then.
 */
package device;

import app.cf.CounterPair;
import app.logging.Logger;

import datasource.BaseDatasource;

import holders.StateHolder;

import config.QueueMode;

public final class DataWriter {
    public static final Logger LOG   = Device.log;

    public final Object lock;
    public final CounterPair queue;
    public final BaseDatasource transport;
    public final String name;
    public StateHolder waitState;
    public Device listener;
    public WriteThread writeThread;

    public DataWriter(Device listener, BaseDatasource transport, String id) {
        super();
        this.lock        = new Object();
        this.queue       = new CounterPair(QueueMode.GROW, 0);
        this.transport   = transport;
        this.name        = id;

        this.waitState   = null;
        this.writeThread = null;

        this.listener    = listener;
    }

    public void clearListener() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    public synchronized void startWriting() {
        if (this.writeThread == null) {
            LOG.info("start data writer thread (" + this.name + ")");
            // Because the new holder starts at SEND, the new writer's first pass waits until an
            // enqueue wakes it.
            this.waitState   = new StateHolder(25);
            this.waitState.value = WaitState.SEND;

            this.writeThread = new WriteThread(this);
            this.writeThread.start();
        } else {
            LOG.info("start data writer thread (" + this.name + ") skipped - already running");
        }
    }

    public synchronized void stopWriting() {
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }
    }

    public synchronized void enqueue(int serial, byte[] data) throws InterruptedException {
        // enqueue
        Chunk chunk    = new Chunk();
        chunk.sequence = serial;
        chunk.data     = data;
        // The chunk is queued before the state changes, so a writer that wakes or skips its wait
        // already finds it in the queue.
        this.queue.put(chunk);

        // signal writer
        synchronized (this.waitState) {
            StateHolder state = this.waitState;
            if (state.value == WaitState.WAIT) {
                state.value = WaitState.SEND;
                state.notify();
            } else {
                // writer is busy: let it skip its next wait
                state.value = WaitState.SKIP_WAIT;
            }
        }
    }

    public static void clearWriteThread(DataWriter writer) {
        synchronized (writer) {
            writer.writeThread = null;
        }
    }
}
