package app.listeners;

import android.os.Looper;
import android.view.MenuInflater;
import android.view.View;

import androidx.lifecycle.t_2;

import p.k;

/**
 * Base class of loader callbacks which forward the results to a {@link ResultListener}.
 */
public abstract class LoaderDelegate implements n3.a_2 {

    /**
     * Initializes the loader of this {@link LoaderDelegate}.
     * If you know the loader is already created use {@link LoaderDelegate#restartLoader}.
     *
     * @param caller The owner of the loader.
     */
    public void initLoader(t_2 caller) {
        // pending stays true until c delivers a result.
        this.pending = true;
        u4.e_2.o(caller).q(this);
    }

    /**
     * Restarts the loader of this {@link LoaderDelegate}.
     *
     * @param caller The owner of the loader.
     * @throws IllegalStateException If called while a loader is created or not on the main thread.
     */
    public void restartLoader(t_2 caller) {
        // pending is set before the checks below, so it remains true if the method throws.
        this.pending = true;
        u4.e_2 manager = u4.e_2.o(caller);
        n3.c_2 state = (n3.c_2) manager.L;
        if (state.c) {
            throw new IllegalStateException("Called while creating a loader");
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("restartLoader must be called on the main thread");
        }
        // Loader id 0 is used. The existing loader's l(false) result, or null if none, is passed
        // along with this delegate.
        n3.b_2 existing = (n3.b_2) state.b.c(0);
        manager.h(this, existing != null ? existing.l(false) : null);
    }

    /**
     * Needs to be implemented to return the loader which loads the data.
     *
     * @return Returns the loader handed out by {@link #l()}.
     */
    public abstract o3.b_2 createLoader();

    /**
     * {@inheritDoc}
     */
    @Override
    public o3.b_2 l() {
        // Every loader is passed through c() before it is returned.
        o3.b_2 loader = createLoader();
        loader.c();
        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void c(Object object) {
        // pending is cleared before the listener runs, so the listener already sees false. target
        // must be a ResultListener.
        this.pending = false;
        ((ResultListener) this.target).onResult(object);
    }

    @Override
    public void a() {
        ((ResultListener) this.target).onReset();
    }

    /* methods */

    public abstract void setTitleRes(int titleId);

    public abstract void setTitle(CharSequence title);

    public abstract CharSequence getTitle();

    public abstract void setLogoRes(int logoId);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setSubtitle(CharSequence subTitle);

    public abstract CharSequence getSubtitle();

    public abstract k getActionBar();

    public abstract MenuInflater getMenuInflater();

    public abstract void setContentView(View view);

    public abstract View getContentView();

    public abstract void onDestroy();

    public abstract void invalidateOptionsMenu();

    public abstract boolean hasOptionsMenu();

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
