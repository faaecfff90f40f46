/*
 * Tracks the connection-list and unpair requests of ConnectionsActivity and passes their progress
 * to it. Each state change for the request stored in state.settings.requestCode gets a message
 * text: the response's display message when finished, a fixed error string when sending failed,
 * otherwise null. The text is written to state.name, and the activity is told at once if it is
 * active. If it is not active, pendingUpdate is set and onResume later replays the request's
 * current status. onResume also starts a new connection-list request when no request code is
 * stored.
 */
package com.milerio.android.bluescanner.office.connections;

import com.milerio.android.bluescanner.office.R;

import addin.pairing.AddInResponse;
import addin.pairing.BaseRequest;
import addin.pairing.GetConnectionsRequest;
import addin.pairing.RequestType;
import addin.pairing.ResponseType;

import app.connection.HistoryEnvironment;

import session.ConnectionsState;

import history.ActivityScanLifecycle;
import history.ServiceMode;

import transfer.TransferState;

/**
 * Runs as a lifecycle observer in ServiceMode.POLL_CONNECTIONS; context, callback, LOG,
 * environment, requestManager and isActive() are not declared here and are reached through
 * ActivityScanLifecycle.
 */
public final class ConnectionsRequestObserver extends ActivityScanLifecycle {

    /** State of this activity. */
    public final ConnectionParcel state;

    /** Set when a state change arrived while the activity was not active. */
    public boolean pendingUpdate;

    /**
     * Create a new {@link ConnectionsRequestObserver}.
     *
     * @param context
     *            required activity
     * @param callback
     *            required activity that receives the updates
     * @param state
     *            required {@link ConnectionParcel} of this activity
     */
    public ConnectionsRequestObserver(ConnectionsActivity context, ConnectionsActivity callback, ConnectionParcel state) {
        super(context, callback, ServiceMode.POLL_CONNECTIONS);
        this.state = state;
        this.pendingUpdate = false;
    }

    @Override
    public final void onUserRequestStateChanged(int requestId, TransferState requestState) {
        final ConnectionsState s = state.settings;
        // Notifications for any other request id are ignored, so only the request recorded in the
        // shared ConnectionParcel drives the activity.
        if (s.requestCode == requestId) {
            // A repeated notification with the stored state is dropped, so the activity sees each
            // state of the tracked request once.
            if (s.transferState != requestState) {
                // Update the state
                s.transferState = requestState;

                // The type comes from the ordinal saved in the settings, not from the queued
                // request, and this picks which log tag the update uses.
                final RequestType requestType = RequestType.fromOrdinal(s.typeOrdinal);
                if (requestType == RequestType.GETCONNECTIONS) {
                    LOG.info("onUserRequestStateChanged(): #%d, %s %s", requestId, requestType, requestState);

                    // Text stays null for states other than FINISHED and ERROR, and for INFO or
                    // missing responses, so state.name is cleared rather than keeping an older
                    // message.
                    String text = null;
                    if (requestState == TransferState.FINISHED) {
                        BaseRequest request = HistoryEnvironment.getInstance()
                            .requestQueue
                            .getRequest(requestId);
                        if (request != null) {
                            AddInResponse response = request.getResult();
                            if (response != null && response.type != ResponseType.INFO) {
                                text = response.getDisplayMessage(context);
                            }
                        }
                    } else if (requestState == TransferState.ERROR) {
                        text = context.getString(R.string.activity_connections_method_error_cannot_send);
                    }

                    state.name = text;
                    // While the activity is inactive only the flag is set; the text is already
                    // stored in state.name, so onResume needs to replay just the status.
                    if (isActive()) {
                        ConnectionsActivity activity = (ConnectionsActivity) callback;
                        ConnectionsActivity.LOG.info("GetConnections.onStateChanged(): %s, %s", requestState, activity.state.name);
                        activity.updateRequestState(requestState);
                    } else {
                        pendingUpdate = true;
                    }
                } else if (requestType == RequestType.UNPAIR) {
                    LOG.info("onUserRequestStateChanged(): #%d, %s %s", requestId, requestType, requestState);

                    String text = null;
                    if (requestState == TransferState.FINISHED) {
                        BaseRequest request = HistoryEnvironment.getInstance()
                            .requestQueue
                            .getRequest(requestId);
                        if (request != null) {
                            AddInResponse response = request.getResult();
                            if (response != null && response.type != ResponseType.INFO) {
                                text = response.getDisplayMessage(context);
                            }
                        }
                    } else if (requestState == TransferState.ERROR) {
                        text = context.getString(R.string.activity_connections_method_error_cannot_send);
                    }

                    state.name = text;
                    if (isActive()) {
                        ConnectionsActivity activity = (ConnectionsActivity) callback;
                        ConnectionsActivity.LOG.info("Unpair.onStateChanged(): %s, %s", requestState, activity.state.name);
                        activity.updateRequestState(requestState);
                    } else {
                        pendingUpdate = true;
                    }
                }
            }
        }
    }

    @Override
    public final void onConnectionInfoChanged() {
        LOG.info("%s.onConnectionInfoChanged(): %s", ConnectionsRequestObserver.class.getSimpleName(), environment.networkState);

        // Connection-info changes are handled like list changes, so both refresh the view only
        // while the activity is active; neither sets pendingUpdate.
        onConnectionListChanged();
    }

    @Override
    public final void onConnectionListChanged() {
        LOG.info("%s.onConnectionListChanged()", ConnectionsRequestObserver.class.getSimpleName());

        // Notify, if this activity is active
        if (isActive()) {
            ConnectionsActivity activity = (ConnectionsActivity) callback;
            ConnectionsActivity.LOG.info("onConnectionListChanged()");
            activity.updateView(true);
        }
    }

    @Override
    public final void onResume(androidx.lifecycle.LifecycleOwner owner) {
        super.onResume(owner);

        // A request code of -1 means no request is recorded in the settings, which leads to the
        // new request in the else branch.
        final int requestId = state.settings.requestCode;
        if (requestId != -1) {
            if (pendingUpdate) {
                // The status is read again from the request manager because notifications missed
                // while inactive were only flagged, not queued; only the latest status reaches the
                // activity.
                final BaseRequest request = requestManager.getRequest(requestId);
                if (request != null) {
                    final RequestType requestType = RequestType.fromOrdinal(request.getType());
                    if (requestType == RequestType.GETCONNECTIONS) {
                        // Update GetConnection state
                        TransferState requestState = request.getStatus();
                        ConnectionsActivity activity = (ConnectionsActivity) callback;
                        ConnectionsActivity.LOG.info("GetConnections.onStateChanged(): %s, %s", requestState, activity.state.name);
                        activity.updateRequestState(requestState);
                    } else if (requestType == RequestType.UNPAIR) {
                        // Update UnpairRequest state
                        TransferState requestState = request.getStatus();
                        ConnectionsActivity activity = (ConnectionsActivity) callback;
                        ConnectionsActivity.LOG.info("Unpair.onStateChanged(): %s, %s", requestState, activity.state.name);
                        activity.updateRequestState(requestState);
                    }
                }
            }
        } else {
            // Create a new request
            requestConnections();
        }
        // Cleared on every resume, also when the request was not found or a new request was
        // started, so a stale flag cannot replay later.
        pendingUpdate = false;
    }

    /** Submits a new request for the connection list. */
    public final void requestConnections() {
        LOG.info("%s.getConnections()", ConnectionsRequestObserver.class.getSimpleName());

        try {
            final BaseRequest request = new GetConnectionsRequest();
            // If submit is interrupted, the catch below skips addRequest, so the settings stay as
            // they were.
            requestManager.submit(request);

            // The request is recorded before the notification below, which passes the request-code
            // check only if that code now matches the stored one.
            state.settings.addRequest(request);
            // NOT_INIT is passed so the activity receives an initial state for the new request; it
            // is dropped if the stored transfer state already equals NOT_INIT.
            onUserRequestStateChanged(request.requestCode, TransferState.NOT_INIT);
        } catch (InterruptedException e) {
            /* Ignore and don't update */
        }
    }
}
