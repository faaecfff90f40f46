package limits;

import app.capture.SaveAsCallback;
import app.capture.SaveAsParams;

/**
 * Save-as callback. Kind 8 finishes the save-as screen. Kind 24, for the history export: once the exported file is copied to the
 * chosen document, its temporary copy in the cache is deleted.
 */
public final class RequestLimiter implements SaveAsCallback {

    public final int kind;

    /** Kind 8: the save-as screen, finished once its file is saved. */
    public final Object owner;

    public RequestLimiter(int kind) {
        this(kind, null);
    }

    public RequestLimiter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSaveAsRequested(SaveAsParams params) {
    }

    @Override
    public void onSaveAsCompleted(SaveAsParams params) {
        if (kind == 8) {
            ((android.app.Activity) owner).finish();
            return;
        }
        if (params.file != null)
            //noinspection ResultOfMethodCallIgnored
            params.file.delete();
    }
}
