/*
 * Ties a client of the local history service to a lifecycle. On create it takes the shared
 * connection manager's stateListener role and binds the service, on start and resume it takes that
 * role again, and on destroy it gives the role up, removes its handle from the service's client
 * registry and unbinds. Events arrive through onStateChanged when the manager is built with a
 * ComponentActivity. With the Context constructor the caller must call handleCreate, onStart,
 * onResume and onDestroy itself with a null owner, and those calls then set currentState directly.
 * The listener callbacks only log or do nothing.
 */
package com.milerio.android.bluescanner.historyservice;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import connection.ConnectionManager;
import connection.DeviceSettings;
import connection.HistoryError;

import history.ClientHandle;
import history.ConnectionState;
import history.HistoryConfig;
import history.HistoryListener;
import history.HistoryServiceIntent;
import history.TransmissionEvent;

import request.RequestState;
import feedback.Feedback;
import app.logging.Logger;
import state.StateChange;
import database.DbJob;

import app.logging.LoggerProvider;

import java.util.LinkedList;

public class HistoryManagerBase implements LifecycleEventObserver, ConnectionManager.StateListener, HistoryListener {

	/**
	 * Logger object.
	 */
	public static final Logger LOG = LoggerProvider.getLogger(HistoryManagerBase.class.getSimpleName());

	// interface

	public interface Listener {
	}


	// members

	/**
	 * Context object.
	 */
	public final Context context;

	/**
	 * Client bound to the history service.
	 */
	public final HistoryClient historyClient;

	/**
	 * Refreshed on every lifecycle event, or set by the handlers when they are called with a null
	 * owner; isStarted reads it.
	 */
	public Lifecycle.State currentState;

	/**
	 * Shared connection manager.
	 */
	public final ConnectionManager connectionManager;
	public final DeviceSettings settings;

	/**
	 * Listener object.
	 */
	public final Listener listener;


	// callbacks

	@Override
	public void onStateChange(StateChange stateChange, boolean closing) {}

	@Override
	public void onConnectionListChanged() {
		LOG.debug("%s.onConnectionListChanged()", this.getClass().getSimpleName());
	}

	@Override
	public void onStatisticsChanged() {
		// The statistics are read from the shared manager when the message is logged, not passed
		// in with the callback.
		LOG.debug("%s.onStatisticsChanged(): %s", this.getClass().getSimpleName(), this.connectionManager.statistics);
	}

	@Override
	public void onConnectionInfoChanged() {
		LOG.debug("%s.onConnectionInfoChanged(): %s", this.getClass().getSimpleName(), this.connectionManager.connectionInfo);
	}

	@Override
	public void onFeedbackReceived() {
		// A null array is skipped, and each entry is logged on its own line.
		Feedback[] feedback = this.connectionManager.getFeedback();
		if (feedback != null) {
			for (Feedback value : feedback) {
				LOG.debug("%s.onFeedbackReceived(): %s", this.getClass().getSimpleName(), value);
			}
		}
	}

	@Override
	public void onHistoryError(HistoryError error) {
		LOG.error("%s.onHistoryError(): %s", this.getClass().getSimpleName(), error);
	}

	@Override
	public void onUserRequestStateChanged2(int id, RequestState state) {
		LOG.debug("%s.onUserRequestStateChanged(): #%d %s", this.getClass().getSimpleName(), id, state);
	}

	@Override
	public void onDataTransmitted(TransmissionEvent event) {
		LOG.debug("%s.onDataTransmitted(): %s", this.getClass().getSimpleName(), event);
	}

	@Override
	public void onDbJobStateChanged(int id, DbJob state){
		LOG.debug("%s.onDbJobStateChanged(): #%d, %s", this.getClass().getSimpleName(), id, state.toString());
	}

	/**
	 * Constructor for a lifecycle owner, which must be a {@link ComponentActivity}.
	 *
	 * @param owner    A lifecycle owner.
	 * @param listener A listener.
	 * @param config   The history configuration.
	 */
	public HistoryManagerBase(
		final LifecycleOwner owner,
		final Listener listener,
		final HistoryConfig config) {

		// Any other owner type throws before a field is set, because the activity is also used as
		// the Context for binding.
		if (!(owner instanceof ComponentActivity))
			throw new IllegalArgumentException("Unsupported LifecycleOwner");
		this.context = (ComponentActivity) owner;
		this.currentState = owner.getLifecycle().b;

		this.connectionManager = ConnectionManager.getInstance();
		this.settings = connectionManager.deviceSettings;
		this.listener = listener;
		// The handle built from config is what gets removed from the service's client registry
		// when the service is unbound.
		this.historyClient = new HistoryClient(this.context, new ClientHandle(config), this);
		// Registered last: an owner already past create replays its events here, and the handlers
		// need the fields above.
		owner.getLifecycle().a(this);
	}

	/**
	 * Constructor without lifecycle support.
	 *
	 * @param context  A context object.
	 * @param listener A listener.
	 * @param config   The history configuration.
	 */
	public HistoryManagerBase(
		final Context context,
		final Listener listener,
		final HistoryConfig config) {

		this.context = context;
		// Starts as DESTROYED, so isStarted stays false until onStart is called with a null owner.
		this.currentState = Lifecycle.State.DESTROYED;

		this.connectionManager = ConnectionManager.getInstance();
		this.settings = connectionManager.deviceSettings;
		this.listener = listener;
		this.historyClient = new HistoryClient(this.context, new ClientHandle(config), this);
	}

	public HistoryManagerBase() {
		throw null;
	}


	@Override
	public void onStateChanged(final LifecycleOwner owner, final Lifecycle.Event event) {
		// The state is refreshed before dispatch, so the handlers and isStarted see the owner's
		// state rather than a stale copy.
		this.currentState = owner.getLifecycle().b;
		switch (event) {
			case ON_CREATE:
				this.handleCreate(owner);
				break;
			case ON_START:
				this.onStart(owner);
				break;
			case ON_RESUME:
				this.onResume(owner);
				break;
			// Pause and stop only log. The listener role and the binding are kept until destroy.
			case ON_PAUSE:
				LOG.debug("%s.onPause()", this.getClass().getSimpleName());
				break;
			case ON_STOP:
				LOG.debug("%s.onStop()", this.getClass().getSimpleName());
				break;
			case ON_DESTROY:
				this.onDestroy(owner);
				break;
			default:
				break;
		}
	}

	public final void onDestroy(final LifecycleOwner owner){
		LOG.debug("%s.onDestroy()", this.getClass().getSimpleName());

		// A null owner marks a manual call. With an owner, onStateChanged has already updated the
		// state.
		if (owner == null)
			this.currentState = Lifecycle.State.DESTROYED;

		// The role is cleared only if this instance still holds it, so a manager that took the
		// role later keeps it.
		if (this.connectionManager.stateListener == this) {
			this.connectionManager.stateListener = null;
		}

		final HistoryClient client = this.historyClient;
		if(client.bound){
			LOG.debug("%s.unbindHistoryService()", this.getClass().getSimpleName());
			HistoryClient.LOG.debug("HistoryClient.unbind()");
			if (client.bound) {
				final HistoryLocalService service = client.service;
				if (service != null) {
					// remove this client; notify if it was the first one
					final ClientRegistry registry = service.clientRegistry;
					final LinkedList<?> clients = registry.clients;
					// This is checked before the removal, because removing the handle changes the
					// head of the list. With clients [h, x], removing h fires
					// onFirstClientRemoved; with [x, h] it does not. An empty list gives false.
					final boolean wasFirst = !clients.isEmpty() && clients.getFirst() == client.clientHandle;
					clients.remove(client.clientHandle);
					if (wasFirst) {
						final ClientRegistry.Listener registryListener = registry.listener;
						if (registryListener != null) {
							registryListener.onFirstClientRemoved();
						}
					}
				}
				// Unbinding runs even when service is null. The fields are then reset, so a later
				// handleCreate can bind again.
				client.context.unbindService(client.serviceConnection);
				client.bound = false;
				client.state = ConnectionState.DISCONNECTED;
				client.service = null;
				HistoryClient.LOG.debug("HistoryClient.DISCONNECTED");
			}
		}
	}

	public void onStart(final LifecycleOwner owner) {
		LOG.debug("%s.onStart()", this.getClass().getSimpleName());
		if (owner == null)
			this.currentState = Lifecycle.State.STARTED;

		// Create, start and resume each reassign this shared field, so whichever manager ran one
		// of them most recently holds it.
		this.connectionManager.stateListener = HistoryManagerBase.this;

		final ConnectionState clientState = this.historyClient.state;
	}

	public final void onResume(final LifecycleOwner owner){
		LOG.debug("%s.onResume()", this.getClass().getSimpleName());
		if (owner == null)
			this.currentState = Lifecycle.State.RESUMED;

		this.connectionManager.stateListener = HistoryManagerBase.this;
	}

	public final void handleCreate(final LifecycleOwner owner){
		LOG.debug("%s.onCreate()", this.getClass().getSimpleName());

		if (owner == null)
			this.currentState = Lifecycle.State.CREATED;

		this.connectionManager.stateListener = HistoryManagerBase.this;
		final HistoryClient client = this.historyClient;
		// Binding happens only when not already bound, so repeated create calls do not bind twice.
		if(!client.bound) {
			LOG.debug("%s.bindHistoryService()", this.getClass().getSimpleName());
			HistoryClient.LOG.debug("HistoryClient.bind()");
			if (!client.bound) {
				// bind the local history service
				final Context clientContext = client.context;
				final HistoryServiceIntent serviceIntent = new HistoryServiceIntent(clientContext);
				final Intent intent = new Intent(clientContext, HistoryLocalService.class);
				intent.putExtra(HistoryServiceIntent.EXTRA_NAME, serviceIntent.extraValue);
				// BIND_AUTO_CREATE creates the service if it is not running. A false result leaves
				// bound false and the state unchanged.
				client.bound = clientContext.bindService(intent, client.serviceConnection, Context.BIND_AUTO_CREATE);
				if (client.bound) {
					client.state = ConnectionState.CONNECTING;
					HistoryClient.LOG.debug("HistoryClient.CONNECTING");
				}
				else {
					HistoryClient.LOG.error("Cannot bind to service %s!", "HistoryLocalService");
				}
			}

			// A failed bind is logged here as well as in the client-level message above.
			if (!client.bound) {
				LOG.error("cannot bind to history service");
			}
		}
	}

	/**
	 * True for STARTED and RESUMED, and false for INITIALIZED, CREATED and DESTROYED.
	 */
	public final boolean isStarted(){
		return this.currentState.isAtLeast(Lifecycle.State.STARTED);
	}

}
