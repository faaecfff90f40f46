package history;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.api.client.util.UserRequestQueue;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;

import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.db.job.DbJobStatus;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.scan2.ScanRecord;
import transfer.TransferState;

/**
 * Activity-side presenter of the history: while its activity is started it is the
 * {@link HistoryEnvironment#listener} that receives the history events, and, with a service
 * mode, it keeps the activity bound to the history service in that mode. Subclasses override
 * the event methods they handle; the defaults do nothing. An activity that is no
 * {@link LifecycleOwner} calls the handle methods and sets {@link #state} itself.
 */
public class ActivityScanLifecycle<A extends Activity, L> implements LifecycleEventObserver {

    public static final Logger LOG = LoggerProvider.getLogger("ActivityScanLifecycle");
    public static final Logger LOGGER = LOG;

    public final A context;
    /** The same activity as context. */
    public final A channel;
    public final L callback;
    public final ServiceMode mode;
    public final HistoryEnvironment environment;
    public final UserRequestQueue requestManager;
    public final ConnectionManager connectionManager;
    /** The binding to the history service, null without a service mode. */
    public final HistoryLocalClient client;
    public Lifecycle.State state;

    public ActivityScanLifecycle(A activity, L callback, ServiceMode mode) {
        this.context = activity;
        this.channel = activity;
        this.callback = callback;
        this.mode = mode;
        this.environment = HistoryEnvironment.getInstance();
        this.requestManager = environment.requestQueue;
        this.connectionManager = environment.connectionManager;
        this.client = mode != null ? new HistoryLocalClient(activity, new ResultHolder(mode), this) : null;
        this.state = Lifecycle.State.INITIALIZED;
        if (activity instanceof LifecycleOwner)
            ((LifecycleOwner) activity).getLifecycle().addObserver(this);
    }

    /** True while the activity is started. */
    public final boolean isAttached() {
        return state.isAtLeast(Lifecycle.State.STARTED);
    }

    /** Records and queries are sent, not held for the next ON_START, while the activity is started. */
    public final boolean canSend() {
        return isAttached();
    }

    /** True while the activity is resumed. */
    public final boolean isActive() {
        return state.isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (LifecycleSwitchMap.$SwitchMap$androidx$lifecycle$Lifecycle$Event[event.ordinal()]) {
            case 1: handleCreate(source); break;
            case 2: handleStart(source); break;
            case 3: onResume(source); break;
            case 4: state = Lifecycle.State.STARTED; break;
            case 5: handleStop(source); break;
            case 6: handleDestroy(source); break;
            default: break;
        }
    }

    public void handleCreate(LifecycleOwner owner) {
        state = Lifecycle.State.CREATED;
    }

    /** Becomes the environment's listener, binds the service and delivers a held error. */
    public void handleStart(LifecycleOwner owner) {
        state = Lifecycle.State.STARTED;
        environment.listener = this;
        if (client != null)
            client.bind();
        onAttached(owner);
        HistoryError error = environment.pendingError;
        if (error != null) {
            environment.pendingError = null;
            handleError(error);
        }
    }

    public void onResume(LifecycleOwner owner) {
        state = Lifecycle.State.RESUMED;
    }

    public void handleStop(LifecycleOwner owner) {
        state = Lifecycle.State.CREATED;
        if (client != null)
            client.unbind();
        if (environment.listener == this)
            environment.listener = null;
    }

    public void handleDestroy(LifecycleOwner owner) {
        state = Lifecycle.State.DESTROYED;
        if (client != null)
            client.unbind();
        if (environment.listener == this)
            environment.listener = null;
    }

    /** An error that no subclass handles is held for the next listener. */
    public void handleError(HistoryError error) {
        if (!onHistoryError(error))
            environment.pendingError = error;
    }

    /** Called when the activity is started, after the listener is set. */
    public void onAttached(LifecycleOwner owner) {
    }

    public boolean onHistoryError(HistoryError error) {
        return false;
    }

    public void onDbJobStateChanged(int jobId, DbJobStatus status) {
    }

    public void onStatisticsChanged() {
    }

    public void onDataInserted(ScanRecord record, boolean sendNow) {
    }

    public void onDataTransmitted(HistoryState result) {
    }

    public void onFeedbackReceived() {
    }

    public void onUserRequestStateChanged(int requestId, TransferState state) {
    }

    public void onConnectionInfoChanged() {
    }

    public void onConnectionListChanged() {
    }
}
