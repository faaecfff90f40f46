/*
 * Runs the send loop for a DataWriter. Each pass waits on waitState until enqueue signals, then
 * drains the queue to the transport and reports each chunk through onWriteProgress. An
 * IoFailureException goes to onWriteFailed, but the pass still returns CONTINUE. On exit the queue
 * is emptied and the owner's handle is cleared.
 */
package device;

import device2.IoFailureException;

import stdio.LoopResult;
import worker.LoopThread;

public final class WriteThread extends LoopThread {

    public final DataWriter owner;

    public WriteThread(DataWriter writer) {
        super(0);
        this.owner    = writer;
        this.setName(writer.name + " (write)");
    }

    @Override
    public final LoopResult iterate() throws InterruptedException {
        LoopResult action    = LoopResult.CONTINUE;
        IoFailureException ex = null;

        try {
            // throttle
            synchronized (this.owner.waitState) {
                // SKIP_WAIT means a chunk arrived while the previous pass was sending, so this
                // pass goes straight to the queue and resets to SEND. Otherwise it sets WAIT and
                // loops until enqueue changes the value, which also absorbs spurious wakeups.
                if (this.owner.waitState.value != WaitState.SKIP_WAIT) {
                    this.owner.waitState.value = WaitState.WAIT;
                    while (this.owner.waitState.value == WaitState.WAIT) {
                        this.owner.waitState.wait();
                    }
                } else {
                    this.owner.waitState.value = WaitState.SEND;
                }
            }

            // send all that is enqueued
            while (this.owner.queue.items.size() > 0) {
                Chunk chunk = (Chunk) this.owner.queue.take();
                this.owner.transport.write(chunk.data);

                synchronized (this.owner.lock) {
                    if (this.owner.listener != null) {
                        this.owner.listener.onWriteProgress(chunk.sequence, chunk.data.length);
                    }
                }
            }
        }
        catch (IoFailureException e) {
            ex = e;
            synchronized (this.owner.lock) {
                if (this.owner.listener != null) {
                    this.owner.listener.onWriteFailed(ex);
                }
            }
        }

        return action;
    }

    @Override
    public final void onExit(LoopResult status) {
        DataWriter.LOG.info("data writer thread (" + this.owner.name + ") " + status);

        this.owner.queue.clear();

        DataWriter.clearWriteThread(this.owner);
        synchronized (this.owner.lock) {
            // the listener is not notified on exit
            Device listener = this.owner.listener;
        }
    }
}
