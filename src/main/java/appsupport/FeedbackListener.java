package appsupport;

import android.os.RemoteException;

/**
 * Told how sending the app states ended: error code 0 when sent.
 */
public interface FeedbackListener {
    void onFeedbackSent(int errorCode, RemoteException ex);
}
