/*
 * Wires the history subsystem together at startup and relays its events. The constructor builds
 * the HistoryCore, a kind-0 GrowableArray of counters and limits, the single DbManager and
 * ConnectionManager, the network status and a connectivity callback. It then queues a counter
 * update and starts the core. As the DbJobListener it keeps settings.data current, forwards job,
 * insert and error events to the ActivityScanLifecycle listener, and wakes the service's I/O
 * thread when rows become pending. saveRecord refuses new records when the history is full of
 * unsent ones, and submitTask numbers each job before handing it to the DbManager's executor.
 */
package app.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.api.client.util.UserRequestQueue;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;

import callbacks.NetworkCallback;
import app.common.MultiPurposeHolder;
import app.config.AppConfiguration;
import core.HistoryCore;
import app.db.job.DbJob;
import app.db.job.DbJobCommand;
import app.db.job.DbJobListener;
import app.db.job.DbJobStatus;
import app.db.job.DbManager;
import app.db.job.HistorySummary;
import app.db.job.SendState;
import app.cf.CounterPair;
import app.cf.EventDispatcher;
import addin.pairing.Feedback;
import app.logging.Logger;
import app.logging.LoggerProvider;
import network.NetworkMonitor;
import app.scan2.ScanRecord;
import app.hardware.BatchMode;
import app.hardware.ScanController;
import app.hardware.ScannerType;
import stdio.StdIOThread2;
import history.ActivityScanLifecycle;

import java.util.concurrent.ExecutorService;

/**
 * History and persistency manager class.
 * It is the class constructor that sets up and starts the persistency subsystem.
 */
public final class HistoryEnvironment implements DbJobListener
{
    public static final Logger LOG = LoggerProvider.getLogger("GlobalHistoryEnvironment");

    public static HistoryEnvironment instance = null;

    /**
     * Throws rather than returning null, so instance must be assigned before the first call.
     */
    public static HistoryEnvironment getInstance()
    {
        if (instance == null)
            throw new NullPointerException("Internal Error: GlobalHistoryEnvironment instance must be created before use!");
        return instance;
    }

    public final Context context;
    public final Handler handler;
    public final HistoryCore historyState;
    public final ConnectionStatus networkState;
    public final DbManager dbManager;
    /**
     * Kind-0 holder: data is the latest HistorySummary, size is the maximum number of records, and
     * shared tells whether records count only once confirmed rather than once sent.
     */
    public final GrowableArray settings;
    public final UserRequestQueue requestQueue;
    public final EventDispatcher eventHandler;

    public final ConnectionManager connectionManager;
    public Feedback primaryListener;
    public Feedback secondaryListener;
    /**
     * Error kept when no listener is attached; a later error replaces it.
     */
    public HistoryError pendingError;

    public HistoryLocalService localService;

    public ActivityScanLifecycle listener;


    public HistoryEnvironment(TApplicationBase application)
    {
        context = application.getApplicationContext();

        AppConfiguration configuration = AppConfiguration.getInstance();
        historyState = new HistoryCore();
        historyState.configuration = configuration;
        historyState.environment = this;

        // Settings are filled in before any database job is queued, because saveRecord and
        // onDataInserted read them.
        settings = new GrowableArray(0);
        settings.data = new HistorySummary();
        settings.size = context.getResources().getInteger(R.integer.bluescanner_preferences_HISTORY_SIZE);
        settings.shared = context.getResources().getBoolean(R.bool.bluescanner_preferences_HISTORY_RESPONSE_REQUIRED);

        // persistency backend initialization
        if (DbManager.instance != null)
            throw new IllegalStateException("Internal Error: DBManager instance created more than once!");
        dbManager = DbManager.instance = new DbManager(context);
        dbManager.addListener(this);

        requestQueue = new UserRequestQueue(this);

        handler = new Handler(Looper.getMainLooper());

        ConnectionStatus status = new ConnectionStatus();
        status.listener = this;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as disconnected.
        status.enabled = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        networkState = status;

        if (ConnectionManager.instance != null)
            throw new IllegalStateException("Internal Error: ConnectionManager instance created more than once!");
        connectionManager = ConnectionManager.instance = new ConnectionManager(context);
        connectionManager.activeSession = this;

        // watch connectivity changes and report them to this environment
        NetworkMonitor monitor = new NetworkMonitor();
        monitor.listener = null;
        monitor.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        monitor.callback = new NetworkCallback(1, monitor);
        synchronized (monitor)
        {
            monitor.listener = this;
        }
        // registerDefaultNetworkCallback needs API level 24; older releases instead register for a
        // request built from two transport types.
        if (Build.VERSION.SDK_INT >= 24)
        {
            ((ConnectivityManager) monitor.connectivityManager).registerDefaultNetworkCallback((NetworkCallback) monitor.callback);
        }
        else
        {
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(0).addTransportType(1).build();
            ((ConnectivityManager) monitor.connectivityManager).registerNetworkCallback(request, (NetworkCallback) monitor.callback);
        }

        primaryListener = null;
        secondaryListener = null;
        pendingError = null;
        eventHandler = new EventDispatcher(Looper.getMainLooper(), this, 8);
        localService = null;
        listener = null;

        // Queued before the core starts; settings.data stays the HistorySummary created above
        // until onCountersChanged replaces it.
        submitTask(new DbJob(DbJobCommand.UPDATE_COUNTERS_AND_NOTIFY));
        historyState.start();
    }

    @Override
    public final void onStatusChanged(int nPendingSize, DbJobStatus state)
    {
        if (listener != null)
            listener.onDbJobStateChanged(nPendingSize, state);

        // Rows marked unsent are pending again: the I/O thread is woken as for inserted data.
        if (state.command == DbJobCommand.MARK_UNSENT)
            wakeIoThread();
    }

    @Override
    public final void onCountersChanged(HistorySummary counters)
    {
        // The whole summary object is replaced, and saveRecord and onDataInserted read the new one
        // on their next call.
        settings.data = counters;

        if (listener != null)
            listener.onStatisticsChanged();
    }

    @Override
    public final void onDataInserted(ScanRecord record)
    {
        HistorySummary summary = (HistorySummary) settings.data;
        // Pending rows are total minus sent, or total minus confirmed when responses are required:
        // total 10 with confirmed 8 leaves 2, so the insert is reported as not synced; a result of
        // 0 means synced.
        int value = summary.total - (settings.shared ? summary.confirmed : summary.sent);
        boolean is_synced = (0 == value);

        if (listener != null)
            listener.onDataInserted(record, is_synced);

        wakeIoThread();
    }

    /** Wakes the I/O thread of the running service, if any, to send what is pending. */
    private void wakeIoThread()
    {
        // Does nothing when localService is null or has no I/O thread.
        if (localService != null)
        {
            StdIOThread2 ioThread;
            if (null != (ioThread = localService.ioThread.thread))
                ioThread.sleeper.signal();
        }
    }

    @Override
    public final void onError(HistoryError error)
    {
        // A failed save stops scanning only when the current scanner is a scan wrapper in LIVE
        // batch mode.
        if (HistoryStatus.CANNOT_SAVE_DATA == error.status)
        {
            MultiPurposeHolder sw_state = ScanController.state;
            if (((ScannerType) sw_state.third).isScanWrapper() && (BatchMode.LIVE == (BatchMode) sw_state.fourth))
            {
                ScanController.stopScan();
            }
        }

        // Without a listener, the error waits in pendingError.
        if (listener != null)
            listener.handleError(error);
        else
            pendingError = error;
    }

    /**
     * Queues the record for insertion into the history.
     * Returns {@code true} if the record was queued, {@code false} if the history is full of records
     * that were not sent (or not confirmed) yet.
     */
    public final boolean saveRecord(ScanRecord record)
    {
        HistorySummary summary = (HistorySummary) settings.data;

        int max_size = settings.size;
        boolean response_required = settings.shared;

        // The limit check runs only when total equals the maximum exactly. With responses
        // required, the oldest record must be confirmed to make room; otherwise it only needs to
        // have left the UNSENT state. For example, with limit 100, total 100 and the oldest record
        // SENT, the record is refused when responses are required and accepted when they are not.
        if (summary.total == max_size)
        {
            SendState state = summary.oldestState;
            // Throws NullPointerException if the summary has no oldest state at this point.
            state.getClass();

            if (response_required ? (state != SendState.SENT_CONFIRMED)
                                  : (state == SendState.UNSENT))
            {
                HistoryError error = new HistoryError(HistoryStatus.CANNOT_SAVE_DATA, HistoryErrorCause.TOO_MANY_UNSENT);

                if (listener != null)
                    listener.handleError(error);
                else
                    pendingError = error;
                return false;
            }
        }

        // The core's current mode and flag are copied into the job when it is queued, so later
        // changes to them do not affect it.
        int mode = historyState.recordMode;
        boolean flag = historyState.recordFlag;
        DbJob task = new DbJob(DbJobCommand.INSERT_DATA);
        task.payload = record;
        task.count = mode;
        task.sentConfirmed = flag;
        submitTask(task);
        return true;
    }

    /**
     * Notifies the background I/O thread of the local service, if it is running.
     */
    public final void flush()
    {
        if (null != localService)
        {
            StdIOThread2 ioThread;
            // Calls cancel() on the I/O thread; does nothing when there is no service or thread.
            if (null != (ioThread = localService.ioThread.thread))
                ioThread.cancel();
        }
    }

    public final void onNetworkStateChanged(boolean enabled)
    {
        LOG.debug("onNetworkStateChanged(): %s", enabled);

        // The sheet connections are checked again first, and only when the network comes up.
        if (enabled)
            connectionManager.sheetsManager.refreshStates();

        synchronized (networkState)
        {
            networkState.enabled = enabled;
            networkState.refresh();
        }

        // The I/O thread is poked after every change, whether the network came up or went down.
        flush();
    }

    public final Feedback[] getListeners()
    {
        // The secondary listener comes first when both are set; with neither, null is returned
        // instead of an empty array, so callers must check for null.
        if ((primaryListener != null) && (secondaryListener != null))
            return new Feedback[]{secondaryListener, primaryListener};
        if (null != primaryListener)
            return new Feedback[]{primaryListener};
        if (null != secondaryListener)
            return new Feedback[]{secondaryListener};
        return null;
    }

    public final int submitTask(DbJob task)
    {
        CounterPair task_queue = dbManager.jobQueue;

        // Post-increment: with counter 5 this job gets index 5, the counter becomes 6, and the
        // same id is returned.
        int job_id = task_queue.counter++;
        task.index = job_id;
        // pendingTask records only the most recently submitted job.
        task_queue.pendingTask = task;
        ((ExecutorService) task_queue.executor).submit(task);
        return job_id;
    }
}
