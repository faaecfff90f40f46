/*
 * Bridges history service events to a scan screen and sends or defers that screen's submissions
 * and form queries. The constructor starts HistoryLocalService unless the service's static started
 * flag is already set. Each service event is logged and forwarded to the ScanViewListener only
 * while isStarted() holds. submit and sendFormQuery either hand work to the connection manager or
 * park one item each in the shared HistoryState. ON_START and ON_RESUME then refresh feedback and
 * flush those parked items, with the commandCached and resumed flags deciding whether a given
 * start or resume may flush.
 */
package com.milerio.android.bluescanner.scanview;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import backchannel.ConnectionInfo;
import backchannel.ConnectionManager;
import backchannel.HistoryError;
import backchannel.HistoryException;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.historyservice.HistoryManagerBase;

import connection.ConnectionRequest;

import forms.FormQuery;
import forms.StateChange;

import history.HistoryConfig;
import history.StartOptions;
import history.TransmissionEvent;

import app.logging.Logger;

import requests.Feedback;
import requests.RequestMessage;
import requests.RequestTask;
import requests.RequestType;

import requeststate.RequestState;

/**
 * Starts the {@link HistoryLocalService} for the scan view,
 * {@link LifecycleOwner lifecycle aware}.
 * <p>
 * Events of the history service are forwarded to a {@link ScanViewListener}
 * while the owner is started. Submissions and form queries which cannot be sent
 * immediately are cached in the {@link HistoryState}.
 */
public class HistoryManager_ScanView extends HistoryManagerBase {

    /**
     * Alias of the inherited LOG, used by every log call in this class.
     */
    public static final Logger LOG2 = LOG;

    public interface ScanViewListener extends HistoryManagerBase.HistoryListener {
        // notify caller about actual events
        void onHistoryError(HistoryError cause);        // error
        void onDataInserted(StateChange stateChange, boolean isTemplateChanged);   // scan data
        void onDataTransmitted(TransmissionEvent links);

        // notify caller to refresh screen if necessary
        void onFeedbackReceived(Feedback feedback);
        void onConnectionInfoChanged(ConnectionInfo connectionInfo);
        void onStatisticsUpdated();
        void onPublished(RequestTask requestTask);
    }

    /**
     * Shared with the caller; holds the tracked connection request, the statistics and one slot
     * each for a pending submission and a pending form query.
     */
    public final HistoryState scanData;
    /**
     * Set from isChecked by submit and sendFormQuery; while true, a start or resume skips the
     * flush until the resumed logic below clears it.
     */
    public boolean commandCached;
    /**
     * Whether the owner was resumed when the last submit or sendFormQuery ran, or has resumed
     * since; it decides when commandCached gets reset.
     */
    public boolean resumed;

    public HistoryManager_ScanView(final LifecycleOwner caller,
                                   final ScanViewListener genericListener,
                                   final HistoryState scanData) {
        super(caller, genericListener, HistoryConfig.SEND_DATA);
        this.scanData = scanData;
        commandCached = false;
        resumed = false;

        // start the history service unless it is already running
        if (!HistoryLocalService.started) {
            Context applicationContext = context.getApplicationContext();
            Logger serviceLog = HistoryLocalService.LOG;
            StartOptions options = new StartOptions(applicationContext);
            options.mode = 2;
            Intent intent = new Intent(applicationContext, HistoryLocalService.class);
            intent.putExtra(StartOptions.EXTRA_MODE, options.mode);
            boolean started = false;
            try {
                // startService can throw IllegalStateException when the app may not start a
                // background service; the flag then stays false, so the next manager tries again.
                applicationContext.startService(intent);
                started = true;
                serviceLog.debug("HistoryService.startService()");
            } catch (IllegalStateException ex) {
                serviceLog.warn("HistoryService.startService() failed");
            }
            HistoryLocalService.started = started;
        }
    }

    @Override
    public final void onStateChange(StateChange stateChange, boolean isTemplateChanged) {
        // Logged always but forwarded only while started; events that arrive while stopped are not
        // replayed later.
        LOG2.debug("%s.onDataInserted(): %s", this.getClass().getSimpleName(), stateChange.state);
        if (isStarted()) ((ScanViewListener)listener).onDataInserted(stateChange, isTemplateChanged);
    }

    @Override
    public final void onHistoryError(HistoryError cause) {
        LOG2.warn("%s.onHistoryError(): %s", this.getClass().getSimpleName(), cause);
        if (isStarted()) ((ScanViewListener)listener).onHistoryError(cause);
    }

    @Override
    public final void onDataTransmitted(TransmissionEvent links) {
        LOG2.debug("%s.onDataTransmitted(): %s", this.getClass().getSimpleName(), links);
        if (isStarted()) ((ScanViewListener)listener).onDataTransmitted(links);
    }

    @Override
    public final void onFeedbackReceived() {
        // Every feedback is logged, but delivery to the listener and clearing of the manager's
        // feedback fields happen only while started; otherwise they wait for the refresh on the
        // next start or resume.
        Feedback[] feedbacks = connectionManager.getFeedbacks();
        if (feedbacks != null) {
            for (final Feedback feedback : feedbacks) {
                LOG2.debug("%s.onFeedbackReceived(): %s", this.getClass().getSimpleName(), feedback);
            }
        }
        if (isStarted()) {
            refreshFeedback();
        }
    }

    @Override
    public final void onUserRequestStateChanged2(int requestId, RequestState state) {
        // Only the single request tracked in scanData is followed; other request ids and repeats
        // of the current state are ignored.
        final ConnectionRequest req = scanData.connectionRequest;
        boolean isRequestChanged = false;
        if ((req.requestId == requestId) && (req.state != state)) {
            req.state = state;
            isRequestChanged = true;
        }

        if (isRequestChanged) {
            final RequestType type = RequestType.fromValue(req.requestType);
            LOG2.debug("onUserRequestStateChanged(): #%d, %s %s", requestId, type, state);
            if ((type == RequestType.PUBLISH) && state.isDone() && isStarted()) {
                // The task is looked up in the ConnectionManager singleton; a finished publish
                // without a task entry is not reported.
                final RequestTask task = ConnectionManager.getInstance().requestTasks.get(req.requestId);
                if (task != null) {
                    ((ScanViewListener)listener).onPublished(task);
                }
            }
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        super.onStateChanged(lifecycleOwner, event);
        switch (event) {
            case ON_START:
            case ON_RESUME:
                // the commandCached flag is only kept once the owner has been resumed
                if (!resumed) {
                    resumed = (event == Lifecycle.Event.ON_RESUME);
                } else {
                    commandCached = false;
                }
                if (!commandCached) {
                    // refresh feedback
                    refreshFeedback();
                    HistoryState scanData = this.scanData;
                    // check for pending submissions
                    StateChange pending = scanData.pendingSubmit;
                    if (pending != null) {
                        // A failed submit is passed to onHistoryError, and the slot is cleared
                        // either way, so the item is not tried again.
                        try {
                            connectionManager.submit(pending);
                        } catch (HistoryException ex) {
                            onHistoryError(ex.error);
                        }
                        scanData.pendingSubmit = null;
                    }
                    // check for pending form queries
                    FormQuery pendingQuery = scanData.pendingFormQuery;
                    if (pendingQuery != null) {
                        // An interrupted enqueue is ignored and the query slot is cleared
                        // regardless.
                        try {
                            RequestMessage message = new RequestMessage(pendingQuery);
                            settings.enqueue(message);
                            scanData.connectionRequest.track(message);
                        } catch (InterruptedException ex) {
                        }
                        scanData.pendingFormQuery = null;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onStatisticsChanged() {
        LOG2.debug("%s.onStatisticsChanged(): %s", this.getClass().getSimpleName(), connectionManager.statistics);
        if (isStarted()) ((ScanViewListener)listener).onStatisticsUpdated();
    }

    @Override
    public final void onConnectionInfoChanged() {
        ConnectionInfo connectionInfo = connectionManager.connectionInfo;
        // The copy is made while synchronized on the shared object, so the statistics and the
        // listener get a snapshot that later changes to the original cannot alter.
        synchronized (connectionInfo) {
            // make sure we do not pass a reference
            connectionInfo = new ConnectionInfo(connectionInfo);
        }
        LOG2.debug("%s.onConnectionInfoChanged(): %s", this.getClass().getSimpleName(), connectionInfo);
        // reset and set current connection statistics
        scanData.statistics.reset();
        connectionInfo.refresh();
        scanData.statistics.update(connectionInfo);
        // notify the listener about the change
        if (isStarted()) {
            ((ScanViewListener)listener).onConnectionInfoChanged(connectionInfo);
        }
    }

    // Ancillary Definitions ------------------------------------------------------------------------------------------

    public final void refreshFeedback() {
        // Reads the feedback first and then clears the manager's pending and cached fields; there
        // is no isStarted check here, so the listener is called whenever this runs.
        ConnectionManager connectionManager = this.connectionManager;
        Feedback[] feedbacks = connectionManager.getFeedbacks();
        connectionManager.pendingFeedback = null;
        connectionManager.cachedFeedback = null;
        if (feedbacks != null) {
            for (final Feedback feedback : feedbacks) {
                ((ScanViewListener)listener).onFeedbackReceived(feedback);
            }
        }
    }

    public final void sendFormQuery(FormQuery formQuery, boolean isChecked) {
        // isChecked forces caching even while started; resumed is sampled here so the next start
        // or resume can decide whether to flush.
        commandCached = isChecked;
        resumed = currentState.isAtLeast(Lifecycle.State.RESUMED);
        if (isStarted() && !commandCached) {
            try {
                LOG2.debug("%s.sendFormQuery()", this.getClass().getSimpleName());
                RequestMessage message = new RequestMessage(formQuery);
                settings.enqueue(message);
                scanData.connectionRequest.track(message);
            } catch (InterruptedException ex) {}
        } else {
            LOG2.debug("%s.sendFormQuery(): command cached", this.getClass().getSimpleName());
            // Only one query is held, so a later cached call replaces an earlier unsent one.
            this.scanData.pendingFormQuery = formQuery;
        }
    }

    /**
     * An immediate submit propagates HistoryException to the caller; a cached one surfaces any
     * error only at flush time, through onHistoryError.
     */
    public final void submit(StateChange carrier, boolean isChecked) throws HistoryException {
        commandCached = isChecked;
        resumed = currentState.isAtLeast(Lifecycle.State.RESUMED);
        if (isStarted() && !commandCached) {
            LOG2.debug("%s.submit()", this.getClass().getSimpleName());
            connectionManager.submit(carrier);
        } else {
            // cache the submission until the owner is started again
            LOG2.debug("%s.submit(): command cached", this.getClass().getSimpleName());
            // Single slot: a newer cached submission replaces an older one that was never sent.
            this.scanData.pendingSubmit = carrier;
        }
    }

}
