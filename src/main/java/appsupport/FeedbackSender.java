/*
 * Collects feedback messages into a pending set and records a readable status whenever a send
 * result arrives through onFeedbackSent. addFeedback checks sizes before queueing. lastStatus is
 * empty after a success and holds the error text after a failure.
 */
package appsupport;

import android.content.Context;
import android.os.RemoteException;

import app.logging.Logger;

import java.util.HashSet;
import java.util.Locale;

import reporting.StateReporter;

public final class FeedbackSender implements FeedbackListener {

    /**
     * Shares the logger defined in ManagedConfig, so feedback output appears under the same tag.
     */
    public static final Logger LOG = ManagedConfig.LOG;

            /* Feedback client. */
    public final StateReporter reporter;

            /* Pending messages. */
    public final HashSet<FeedbackMessage> pendingFeedback;

            /* Last status. */
    public String lastStatus = "";

    public FeedbackSender(final Context context) {
        final Context appContext = context.getApplicationContext();
        reporter = new StateReporter(appContext);
        pendingFeedback = new HashSet<>();
    }

    /**
     * Sets a meaningful status.
     *
     * @param errorCode the errorCode, or 0 if everything is ok
     */
    @Override
    public void onFeedbackSent(final int errorCode, final RemoteException ex) {
        // Record the reported status.
        switch (errorCode) {
            case 0:
                // Clear the status.
                LOG.info("-- Feedback successfully sent.", errorCode);
                // An empty status means the last reported send succeeded.
                lastStatus = "";
                break;
            default:
                // Log the error.
                lastStatus = String.format(Locale.US, "Error on Feedback. Error Code: %d.", errorCode);
                if (ex != null) {
                    lastStatus += ex.getLocalizedMessage();
                }
                LOG.logException(lastStatus, ex);
                break;
        }
    }

    /**
     * A key over 100 characters or a non-null message over 1000 characters throws
     * IllegalStateException, and nothing is added to the set. A null message passes, but the key
     * must not be null because its length is read. Equal messages collapse in the hash set.
     */
    public void addFeedback(String key, String message) {
            final FeedbackMessage fb = new FeedbackMessage(1, key, message, null);
            if (key.length() > 100) {
                throw new IllegalStateException("Key length can be at most 100");
            }
            if (message != null && message.length() > 1000) {
                throw new IllegalStateException("Message length can be at most 1000");
            }
            pendingFeedback.add(fb);
    }
}
