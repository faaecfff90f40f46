/*
 * Runs reporter.send on the states and tells the listener how it ended: code 0 with a null
 * exception on success, or the task's kind with the exception on failure. A RuntimeException is
 * wrapped into a RemoteException, so the listener gets a RemoteException for both kinds of
 * failure.
 */
package tasks;

import android.os.RemoteException;

import appsupport.FeedbackListener;
import appsupport.FeedbackMessage;

import java.util.Collection;

import reporting.StateReporter;

/**
 * Sends a batch of app states through the reporter and tells the listener how it ended.
 */
public final class FeedbackSendTask implements Runnable {
    public final StateReporter reporter;
    public final Collection<FeedbackMessage> states;
    public final FeedbackListener listener;
    public final int kind;

    public FeedbackSendTask(StateReporter reporter, Collection<FeedbackMessage> states, FeedbackListener listener, int kind) {
        this.reporter = reporter;
        this.states = states;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            reporter.send(states);
            listener.onFeedbackSent(0, null);
        } catch (RemoteException e) {
            listener.onFeedbackSent(kind, e);
        } catch (RuntimeException e) {
            // The wrapper keeps only the message; the original exception is not attached as its
            // cause.
            listener.onFeedbackSent(kind, new RemoteException(e.getMessage()));
        }
    }
}
