/*
 * Runs the connect loop for one Connection. Each iterate call counts an attempt, tells the Device
 * listener, and opens the transport with the connection's timeout. A successful open reports
 * onConnected and returns DONE. An IoFailureException goes to handleConnectFailure, whose true
 * result ends the loop. onExit closes the transport unless the status was DONE, clears the owner's
 * handle, then reports onConnectFinished. Every listener call holds owner.lock.
 */
package device;

import device2.IoFailureException;

import stdio.LoopResult;
import worker.LoopThread;

/**
 * Periodically try to connect the device.
 */
public final class ConnectThread extends LoopThread {
    public final int maxAttempts;
    public       int attempts;

    public final Connection owner;

    public ConnectThread(Connection owner, int maxAttempts, int retryInterval) {
        super(retryInterval);
        this.owner       = owner;

        setName(owner.name + " (connect)");
        this.maxAttempts = maxAttempts;
        this.attempts    = 0;
    }

    @Override
    public final LoopResult iterate() {
        LoopResult action    = LoopResult.CONTINUE;
        IoFailureException ex = null;
        boolean fail         = false;

        try {
            attempts++;

            synchronized (owner.lock) {
                if (owner.listener != null) {
                    owner.listener.notifyStarting(attempts);
                }
            }

            owner.transport.open(owner.connectTimeout);
            synchronized (owner.lock) {
                if (owner.listener != null) {
                    owner.listener.onConnected();
                }
            }

            action = LoopResult.DONE;
        }
        catch (IoFailureException e) {
            ex   = e;
            fail = true;
        }

        // handle failure
        if (fail) {
            // giveup turns true once attempts reaches maxAttempts: with maxAttempts 3, attempts 1
            // and 2 pass false and attempt 3 passes true. Only the listener's answer changes
            // action; without a listener it stays CONTINUE.
            boolean giveup = (attempts >= maxAttempts);
            synchronized (owner.lock) {
                if (owner.listener != null) {
                    if (owner.listener.handleConnectFailure(ex, giveup)) {
                        action = LoopResult.TERMINATED;
                    }
                }
            }
        }

        return action;
    }

    @Override
    public final void onExit(LoopResult status) {
        Connection.LOG.info("connect thread (" + owner.name + ") " + status);
        boolean success = (status == LoopResult.DONE);
        if (!success) {
            owner.transport.closeQuietly();
        }

        // The handle is cleared before notifying, so isConnecting is already false when
        // onConnectFinished is called.
        Connection.clearConnectThread(owner);
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onConnectFinished(success);
            }
        }
    }
}
