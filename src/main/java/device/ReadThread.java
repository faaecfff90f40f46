/*
 * Loops reading from the DataReader's transport into one reusable buffer and passes a copy of each
 * nonempty read to the Device listener's onDataRead. A negative count counts as end of stream
 * unless the transport type ignores it. That case, like a thrown IoFailureException, goes to
 * onReadError and returns TERMINATED when a listener is attached. On exit the transport is closed,
 * the handle cleared and onDisconnected sent.
 */
package device;

import java.util.Arrays;

import device2.FailureCode;
import device2.IoFailureException;

import stdio.LoopResult;
import worker.LoopThread;

/**
 * Read data from a device's input stream and hand it to the listener for further processing.
 */
public final class ReadThread extends LoopThread {
    public final byte[] buffer;

    public final DataReader owner;

    public ReadThread(DataReader reader) {
        super(0);
        // 2<<10 is 2048, and shifting by 5 more gives a 65536-byte buffer.
        this.buffer   = new byte[(2<<10) << 5];
        this.owner    = reader;
        this.setName(reader.name + " (read)");
    }

    @Override
    public final LoopResult iterate() throws InterruptedException {
        LoopResult action    = LoopResult.CONTINUE;
        IoFailureException ex = null;

        try {
            int l = this.owner.transport.read(this.buffer);
            if (l > 0) {
                // Copying the first l bytes lets the next read reuse buffer without changing data
                // already handed to the listener.
                byte[] data = Arrays.copyOfRange(this.buffer, 0, l);
                // deliver to listener
                synchronized (this.owner.lock) {
                    if (this.owner.listener != null) {
                        this.owner.listener.onDataRead(data);
                    }
                }
            } else {
                if ((l < 0) && !this.owner.transport.getType().ignoresEndOfStream()) {
                    // EOF
                    ex = new IoFailureException(FailureCode.CONN_CLOSED);
                }
            }
        }
        catch (IoFailureException e) {
            ex = e;
        }

        if (ex != null) {
            synchronized (this.owner.lock) {
                if (this.owner.listener != null) {
                    this.owner.listener.onReadError(ex);
                    action = LoopResult.TERMINATED;
                }
            }
        }

        return action;
    }

    @Override
    public final void onExit(LoopResult status) {
        DataReader.LOG.info("data reader thread (" + this.owner.name + ") " + status);

        this.owner.transport.closeQuietly();

        DataReader.clearReadThread(this.owner);
        synchronized (this.owner.lock) {
            if (this.owner.listener != null) {
                this.owner.listener.onDisconnected();
            }
        }
    }
}
