package async;

import cloudsync.ResultCallback;
import cloudsync.SheetsDriveProvider;
import com.milerio.android.bluescanner.office.connections.SheetConnection;
import com.milerio.android.bluescanner.office.connections.SheetsTransmitResult;

/**
 * Callback of an asynchronous call; the kind tells what it records. Kind 24: the outcome of an
 * append to a sheet connection (the target), as its transmit status.
 */
public final class StatusCallback implements ResultCallback<Object> {
    public final int kind;
    public final Object target;

    public StatusCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object value) {
        if (kind == 24) ((SheetConnection) target).status = SheetsTransmitResult.OK;
    }

    public void onFailure(Throwable throwable) {
        if (kind == 24) {
            SheetConnection connection = (SheetConnection) target;
            connection.status = SheetsTransmitResult.TRANSMISSION_FAILED;
            SheetsDriveProvider.LOG.warn("Append to %s failed: %s", connection.getId(), String.valueOf(throwable));
        }
    }

    @Override
    public void onFailure2(Throwable throwable) {
        onFailure(throwable);
    }
}
