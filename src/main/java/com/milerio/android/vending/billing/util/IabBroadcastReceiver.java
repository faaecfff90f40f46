package com.milerio.android.vending.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls the listener's onBroadcast for every intent received, ignoring its action and extras.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final Listener listener;

    public interface Listener {
        void onBroadcast();
    }

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are silently ignored.
        if (this.listener != null) {
            this.listener.onBroadcast();
        }
    }
}
