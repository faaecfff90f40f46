package app.listeners;

import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Base class of loader callbacks which forward the results to a {@link ResultListener}.
 */
public abstract class LoaderDelegate implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Initializes the loader of this {@link LoaderDelegate}.
     * If you know the loader is already created use {@link LoaderDelegate#restartLoader}.
     *
     * @param caller The owner of the loader.
     */
    public <T extends LifecycleOwner & ViewModelStoreOwner> void initLoader(T caller) {
        // pending stays true until onLoadFinished delivers a result.
        this.pending = true;
        LoaderManager.getInstance(caller).initLoader(0, null, this);
    }

    /**
     * Restarts the loader of this {@link LoaderDelegate}.
     *
     * @param caller The owner of the loader.
     * @throws IllegalStateException If called while a loader is created or not on the main thread.
     */
    public <T extends LifecycleOwner & ViewModelStoreOwner> void restartLoader(T caller) {
        // pending is set before the loader manager's checks, so it remains true if the method throws.
        this.pending = true;
        // Loader id 0 is used; the manager throws while a loader is created or off the main
        // thread, and replaces the existing loader.
        LoaderManager.getInstance(caller).restartLoader(0, null, this);
    }

    /**
     * Needs to be implemented to return the loader which loads the data.
     *
     * @return Returns the loader handed out by {@link #onCreateLoader}.
     */
    public abstract Loader createLoader();

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every loader is marked changed before it is returned, so it loads afresh once started.
        Loader loader = createLoader();
        loader.onContentChanged();
        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader loader, Object object) {
        // pending is cleared before the listener runs, so the listener already sees false. target
        // must be a ResultListener.
        this.pending = false;
        ((ResultListener) this.target).onResult(object);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        ((ResultListener) this.target).onReset();
    }

    /** The action bar delegate role of this class; nothing implements it yet. */
    public abstract static class ActionBarRole {
    /* methods */

    public abstract void setTitleRes(int titleId);

    public abstract void setTitle(CharSequence title);

    public abstract CharSequence getTitle();

    public abstract void setLogoRes(int logoId);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setSubtitle(CharSequence subTitle);

    public abstract CharSequence getSubtitle();

    public abstract ActionBar getActionBar();

    public abstract MenuInflater getMenuInflater();

    public abstract void setContentView(View view);

    public abstract View getContentView();

    public abstract void onDestroy();

    public abstract void invalidateOptionsMenu();

    public abstract boolean hasOptionsMenu();
    }

    /* attributes */

    /**
     * The {@link ResultListener} which receives the results.
     */
    public Object target;
    /**
     * Set to true when a load was started and its result has not been delivered yet.
     */
    public boolean pending;
}
