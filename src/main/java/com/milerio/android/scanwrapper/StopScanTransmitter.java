package com.milerio.android.scanwrapper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shared hand-off for stop requests: one listener at a time, and a request made while no listener
 * is bound is kept in stopRequested.
 */
public final class StopScanTransmitter {
    
    public static StopScanTransmitter instance;
    public StopListener listener;
    public boolean stopRequested = false;
    
    public interface StopListener {
        void stop();
    }

    public static class Receiver implements StopListener, LifecycleEventObserver {
        public final StopListener listener;

        /**
         * Observing the owner's lifecycle lets the transmitter drop this receiver on destroy.
         */
        public Receiver(LifecycleOwner lifecycleOwner, StopListener listener) {
            Lifecycle lifecycle;
            lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver(this);
            this.listener = listener;
        }

        /* Binds the listener to the shared transmitter and delivers a pending stop request at once. */
        public static void register(LifecycleOwner lifecycleOwner, StopListener listener) {
            StopScanTransmitter stopScanTransmitter = instance;
            if (stopScanTransmitter != null) {
                Receiver receiver = new Receiver(lifecycleOwner, listener);
                stopScanTransmitter.listener = receiver;
                // A stop requested before attaching is delivered once, then cleared.
                if (stopScanTransmitter.stopRequested) {
                    stopScanTransmitter.stopRequested = false;
                    receiver.stop();
                }
            }
        }
        
        @Override
        public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event state) {
            boolean destroyed;
            // This receiver is detached on destroy if it is still the bound listener, but a pending
            // request is dropped only when a ComponentActivity is finishing, so it survives recreation.
            if (state == Lifecycle.Event.ON_DESTROY) {
                destroyed = false;
                if (lifecycleOwner instanceof ComponentActivity) {
                    destroyed = ((ComponentActivity) lifecycleOwner).isFinishing();
                }
                if (instance.listener == this) {
                    instance.listener = null;
                }
                if (destroyed) {
                    instance.stopRequested = false;
                }
            }
        }

        @Override
        public final void stop() {
            listener.stop();
        }
    }
}
