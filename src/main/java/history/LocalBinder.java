package history;

import android.os.Binder;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;

/**
 * Binder handed to local clients of the history service.
 */
public final class LocalBinder extends Binder {
    /**
     * Gives a client that receives this binder the service instance directly.
     */
    public final HistoryLocalService service;

    public LocalBinder(HistoryLocalService service) {
        this.service = service;
    }
}
