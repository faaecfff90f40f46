/*
 * Relays the platform's application-restrictions-changed broadcast to a listener: once register()
 * has been called, each such broadcast calls the listener's onAppConfigChanged(). The context and
 * the listener are both weakly held, so after either is collected, register() does nothing and
 * broadcasts are only logged.
 */
package com.milerio.android.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.logging.Logger;

import appsupport.AppConfigListener;
import appsupport.ManagedConfig;

import java.lang.ref.WeakReference;

/**
 * Forwards changes of the application restrictions to a listener.
 * <p>
 * Context and listener are only held by weak references.
 */
public class TAppConfigCallback extends BroadcastReceiver {

	public static final Logger LOG = ManagedConfig.LOG;

	public final WeakReference<Context> contextRef;
	public final WeakReference<AppConfigListener> listenerRef;

	public TAppConfigCallback(final Context context, final AppConfigListener listener) {
		// The application context is stored instead of the one passed in, so the receiver
		// registers against the process-wide context.
		this.contextRef = new WeakReference<>(context.getApplicationContext());
		this.listenerRef = new WeakReference<>(listener);
	}

	public final void register() {
		final Context context = contextRef.get();
		if (context != null) {
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
		}
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		LOG.info("-- Broadcast Received: %s", action);
		// Other actions, or an intent without an action, are logged and then ignored.
		if (action != null && action.equals(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)) {
			final AppConfigListener listener = listenerRef.get();
			if (listener != null) {
				listener.onAppConfigChanged();
			} else {
				LOG.info("-- TAppConfigCallback.onReceive: listener already released.", action);
			}
		}
	}

}
