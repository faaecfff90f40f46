/*
 * Supplies a fixed object through the Provider interface: get returns the instance given at
 * construction, and of rejects null. requireContext returns the context held in ContextHolder and
 * fails until one has been set.
 */
package app.inject;

import android.os.Handler;
import android.os.Looper;

import app.handler.HandlerCallback;

import app.phenotype.ContextHolder;

public final class ConstantProvider implements Provider {
    public static ConstantProvider cached;

    public final Object instance;

    public ConstantProvider(Object instance) {
        this.instance = instance;
    }

    public static ConstantProvider of(Object instance) {
        if (instance == null) {
            throw new NullPointerException("instance cannot be null");
        }
        return new ConstantProvider(instance);
    }

    /**
     * Acquires and at once releases the instance's monitor, so the call waits while another thread
     * holds that lock.
     */
    public void lockInstance() {
        synchronized(this.instance) {
        }
    }

    public Object requireContext() {
        // The context is read under ContextHolder.lock, matching the lock its writer is expected
        // to hold.
        synchronized (ContextHolder.lock) {
            if (ContextHolder.context == null) {
                throw new IllegalStateException("Must call PhenotypeContext.setContext() first");
            }
            return ContextHolder.context;
        }
    }

    @Override
    public final Object get() {
        return this.instance;
    }

    public ConstantProvider() {
        this.instance = new Object();
        new Handler(Looper.getMainLooper(), new HandlerCallback(this));
    }
}
