/*
 * Tracks one connections-related request for the connections screen and forwards its progress to
 * the view. On start it either restores the state of the request the view model already tracks or
 * sends a fresh GetConnections request. State changes are filtered to the tracked request id and
 * to real changes. They are then turned into an error message stored on the view model and a send
 * or unpair callback to the view, issued only while started. Connection info changes are forwarded
 * as a list change.
 */
package com.milerio.android.bluescanner.office.connections;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import config.HistoryConfig;

import com.milerio.android.bluescanner.historyservice.HistoryManagerBase;
import com.milerio.android.bluescanner.office.R;

import connection.ConnectionManager;
import requests.ConnectionInfo;
import requests.RequestState;
import messages.ConnectionsRequest;
import messages.MessageLevel;
import messages.RequestTask;
import messages.RequestType;
import messages.TaskMessage;
import tracking.ConnectionRequest;

/**
 * HistoryManager subclass for {@link ConnectionsActivity}.
 */
public class HistoryManager_ConnectionsActivity extends HistoryManagerBase {

    /**
     * Holds the tracked request (id, type, state) and the error message that the state handler
     * writes.
     */
    @NonNull
    public final ConnectionsViewModel viewModel;

    /**
     * Interface for Connection View.
     */
    public interface ConnectionsView extends HistoryListener {

        void onConnectionListChanged();

        void onSendStateChanged(@NonNull RequestState sendState);

        void onUnpairStateChanged(@NonNull RequestState unpairState);
    }

    /**
     * Defines a new instance of {@link HistoryManager_ConnectionsActivity} for the given {@link ConnectionsView}.
     *
     * @param owner The lifecycle owner.
     * @param view The {@link ConnectionsView} instance.
     * @param viewModel The ConnectionsViewModel instance.
     */
    public HistoryManager_ConnectionsActivity(@NonNull LifecycleOwner owner, @NonNull ConnectionsView view, @NonNull ConnectionsViewModel viewModel) {
        super(owner, view, HistoryConfig.POLL_CONNECTIONS);
        this.viewModel = viewModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onConnectionListChanged() {
        LOG.debug("%s.onConnectionListChanged()", getClass().getSimpleName());

        if (isStarted()) {
            ((ConnectionsView) listener).onConnectionListChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onConnectionInfoChanged() {
        LOG.debug("%s.onConnectionInfoChanged(): %s", getClass().getSimpleName(), connectionManager.connectionInfo);

        // Info changes reuse the list-change path, so the view gets the same callback for both.
        onConnectionListChanged();
    }

    /**
     * {@inheritDoc}
     * <br> restores the state of an active request or sends a GetConnections request
     */
    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        super.onStart(owner);

        // An id of -1 means that no request is tracked yet.
        int requestId = viewModel.request.requestId;
        if (requestId != -1) {
            // request already active => restore request state
            ConnectionInfo connectionInfo = settings.getRequest(requestId);
            // If settings have no request for the tracked id, nothing is restored and no new
            // request is sent.
            if (connectionInfo != null) {
                onUserRequestStateChanged2(connectionInfo.getId(), connectionInfo.getState());
            }
        } else {
            getConnections();
        }
    }

    /**
     * Ask for the available connections.
     * @see ConnectionsRequest
     */
    public final void getConnections() {
        LOG.debug("%s.getConnections()", getClass().getSimpleName());

        try {
            // If sending is interrupted, the exception is swallowed before track runs, so the view
            // model keeps its previous request.
            final ConnectionsRequest request = new ConnectionsRequest();
            settings.sendRequest(request);
            viewModel.request.track(request);

            // Pushes the new request through the state handler as NOT_INIT. The view hears about
            // it only if the tracked request then holds a different state.
            onUserRequestStateChanged2(request.id, RequestState.NOT_INIT);

        } catch (InterruptedException e) {
            // ignored
        }
    }

    /**
     * {@inheritDoc}
     * <br> handles state changes of the GetConnections and Unpair requests.
     */
    @Override
    public final void onUserRequestStateChanged2(final int requestId, @NonNull final RequestState state) {

        // Stays null unless a finished task carries a non-INFO message or the state is ERROR. The
        // null is still stored, which clears any earlier error.
        String msg = null;

        final ConnectionRequest request = viewModel.request;
        final boolean statusChanged;
        // Events for other ids and repeats of the current state are ignored. For example, with #5
        // tracked at NOT_INIT, an event of #5 NOT_INIT does nothing, while #5 FINISHED updates the
        // state and continues.
        if (request.requestId == requestId && request.state != state) {
            request.state = state;
            statusChanged = true;
        } else {
            statusChanged = false;
        }

        if (statusChanged) {

            // The type comes from the code stored on the tracked request; any type other than
            // GetConnections or Unpair updates the state but notifies no one.
            final RequestType type = RequestType.fromCode(request.type);

            if (type == RequestType.GETCONNECTIONS) {
                // getConnections request
                LOG.debug("onUserRequestStateChanged(): #%d, %s %s", requestId, type, state);

                // on error, store the error message
                if (state == RequestState.FINISHED) {
                   // A finished request can still report a problem: a task message whose level is
                   // not INFO becomes the error text.
                   RequestTask task = (RequestTask)ConnectionManager.getInstance().tasks.get(requestId);
                    if (task != null) {
                        TaskMessage message = task.getMessage();
                        if (message != null && message.level != MessageLevel.INFO) {
                            msg = message.getText(context);
                        }
                    }
                } else if (state == RequestState.ERROR) {
                    // A request that could not be sent gets a fixed resource string instead of a
                    // task message.
                    msg = context.getString(R.string.activity_connections_method_error_cannot_send);
                }
                // The message is written even while stopped, so it is kept on the view model.
                viewModel.errorMessage = msg;

                if (isStarted()) {
                    ((ConnectionsView) listener).onSendStateChanged(state);
                }
            } else if (type == RequestType.UNPAIR) {
                // unpair request
                LOG.debug("onUserRequestStateChanged(): #%d, %s %s", requestId, type, state);

                // on error, store the error message
                if (state == RequestState.FINISHED) {
                    RequestTask task = (RequestTask)ConnectionManager.getInstance().tasks.get(requestId);
                    if (task != null) {
                        TaskMessage message = task.getMessage();
                        if (message != null && message.level != MessageLevel.INFO) {
                            msg = message.getText(context);
                        }
                    }
                } else if (state == RequestState.ERROR) {
                    msg = context.getString(R.string.activity_connections_method_error_cannot_send);
                }
                viewModel.errorMessage = msg;
                
                // Only the state is passed to the view; the error text set above is available
                // through the view model.
                if (isStarted()) {
                    ((ConnectionsView) listener).onUnpairStateChanged(state);
                }
            }
        }
    }
}
