package device;

import app.dispatch.Signal;

import stdio.LoopResult;
import worker.LoopThread;

/**
 * Drains the session queue into a MessageAssembler each time the session signals.
 */
public final class DataAssemblyThread extends LoopThread {
    public final Signal signal;
    public final MessageAssembler assembler;

    public final Session owner;

    public DataAssemblyThread(Session session, Signal trigger, int maxLength, String dataTerminator, boolean includeTerminator) {
        super(0);

        this.owner     = session;
        this.setName(session.name + " (assembly)");

        this.signal    = trigger;
        this.assembler = new MessageAssembler(session, maxLength, dataTerminator, includeTerminator);
    }

    @Override
    public final LoopResult iterate() throws InterruptedException {
        int l               = 0;
        boolean timeoutNext = false;

        // wait for packets
        synchronized (this.signal) {
            // Waits only when nothing is queued and no timeout is pending, so a packet whose
            // notify came before this wait is not left behind.
            while (this.owner.queue.items.isEmpty() && !this.signal.flag) {
                this.signal.wait();
            }
            // The queue size is read once under the signal lock. Packets that arrive later wait
            // for the next wakeup.
            l = this.owner.queue.items.size();
            // The flag is read and reset together, so each set flag causes exactly one flush.
            timeoutNext = this.signal.flag;
            this.signal.flag = false;
        }

        // feed all queued packets to the assembler
        for (int i = 0; i < l; ++i) {
            byte[] d = (byte[]) this.owner.queue.take();
            assembler.append(d);
        }

        // flush when the timeout has fired
        if (timeoutNext) {
            assembler.flush();
            if (this.owner.queue.items.size() > 0) {
                // more data is waiting: restart the timeout
                this.owner.scheduleTimeout(true);
            }
        }

        return LoopResult.CONTINUE;
    }

    @Override
    public final void onExit(LoopResult status) {
        Session.LOG.info("data assembly thread (" + this.owner.name + ") " + status);

        // On exit, queued packets and the listener's packet buffer are dropped.
        this.owner.queue.clear();

        Session.clearAssemblyThread(this.owner);
        synchronized (this.owner.lock) {
            if (this.owner.listener != null) {
                if (this.owner.listener.packetBuffer != null) {
                    this.owner.listener.packetBuffer.clear();
                }
            }
        }
    }
}
