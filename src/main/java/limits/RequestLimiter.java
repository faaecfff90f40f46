package limits;

import app.capture.SaveAsCallback;
import app.capture.SaveAsParams;

/**
 * Save-as callback of kind 24, for the history export: once the exported file is copied to the
 * chosen document, its temporary copy in the cache is deleted.
 */
public final class RequestLimiter implements SaveAsCallback {

    public final int kind;

    public RequestLimiter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSaveAsRequested(SaveAsParams params) {
    }

    @Override
    public void onSaveAsCompleted(SaveAsParams params) {
        if (params.file != null)
            //noinspection ResultOfMethodCallIgnored
            params.file.delete();
    }
}
