package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that loads once in the background and keeps its result for later deliveries.
 */
public abstract class Loader extends AsyncTaskLoader<Object> {

    public Object result;

    public Loader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null)
            deliverResult(result);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(Object data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        result = null;
    }
}
