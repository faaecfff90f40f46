package callback;

import cloudsync.ResultCallback;
import cloudsync.SheetsDriveProvider;

/**
 * Callback of an asynchronous call whose result is not needed; the kind tells which call. A
 * failure is only logged (kind 23: formatting the image cells of appended rows).
 */
public final class ErrorCallback implements ResultCallback<Object> {
    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object value) {
    }

    @Override
    public void onFailure2(Throwable throwable) {
        SheetsDriveProvider.LOG.warn("Asynchronous call %d failed: %s", kind, String.valueOf(throwable));
    }
}
