/*
 * Bound and started Android service that records network state and drives a stdio worker thread on
 * behalf of its clients. onCreate samples connectivity, registers itself with the shared
 * HistoryEnvironment and creates the thread manager. applyOperationMode takes the mode of the
 * first client holder and switches the thread into it, starting the thread on the first mode.
 * onDestroy unregisters, stops the thread, waits on a latch up to a timeout and then clears the
 * manager's references.
 */
package com.milerio.android.bluescanner.historyservice;

import app.config.AppConfiguration;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import androidx.recyclerview.widget.SendLoopState;

import clients.ClientManager;

import app.cf.EventDispatcher;

import app.logging.Logger;
import app.logging.LoggerProvider;

import history.LocalBinder;
import history.ResultHolder;
import history.ServiceMode;
import history.ServiceStartParams;

import java.util.LinkedList;

import app.connection.ConnectionStatus;
import app.connection.HistoryEnvironment;

import libraries.DelegatingHandler;

import stdio.StdIOThread2;
import stdio.StdIOThreadManager;

public class HistoryLocalService extends Service {

    public static final Logger LOG = LoggerProvider
	    .getLogger("HistoryLocalService");

    /**
     * Binder returned for every bind, giving clients a handle back to this service.
     */
    public final LocalBinder binder = new LocalBinder(this);

    public final HistoryEnvironment serviceManager = HistoryEnvironment
	    .getInstance();

    public EventDispatcher connection = null;

    public StdIOThreadManager ioThread = null;
    /**
     * Latch that onDestroy waits on for the io thread to finish.
     */
    public final DelegatingHandler destroyLatch = new DelegatingHandler(28);

    public HistoryLocalService() {
	super();
	// The client list starts empty; applyOperationMode reads only its first entry.
	final ClientManager holder = new ClientManager(19, false);
	holder.target = new LinkedList<>();
	holder.owner = this;
	this.clientHolder = holder;
    }

    public static boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {

	LOG.info("HistoryService.onBind()");
	return binder;
    }

    @Override
    public void onRebind(Intent intent) {

	LOG.info("HistoryService.onRebind()");
    }

    @Override
    public boolean onUnbind(Intent intent) {

	LOG.info("HistoryService.onUnbind()");
	// Returning true makes Android call onRebind, not onBind, when clients bind again.
	return true; // use onRebind()
    }

    @Override
    public void onCreate() {
	LOG.info("HistoryService.onCreate()");
	// The flag is computed from the active network: no active network means disabled, otherwise
	// its connected state.
	final ConnectionStatus network = this.serviceManager.networkState;

	// The network flag (enabled) is written under the lock of the shared status object.
	synchronized (network) {

	    final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo info = cm.getActiveNetworkInfo();

	    network.enabled = (info == null) ? false : info.isConnected();
	}

	this.serviceManager.networkState.reset();

	this.connection = this.serviceManager.eventHandler;
	// Registering here lets the shared environment reach this service; onDestroy clears it again.
	this.serviceManager.localService = this;

	this.ioThread = new StdIOThreadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

	LOG.info("HistoryService.onStartCommand()");

	// A null intent, as on a sticky restart, falls back to START_STICKY; otherwise the intent's
	// extra picks the return mode.
	int mode = START_STICKY;
	if (intent != null) {
	    mode = intent.getIntExtra(ServiceStartParams.START_MODE_EXTRA,
		    START_STICKY);
	}

	return mode;
    }

    public final ClientManager clientHolder;

    public void applyOperationMode() {

	LOG.info("HistoryService.onClientChanged()");

	final LinkedList list = (LinkedList) this.clientHolder.target;
	// An empty client list leaves holder null, so no mode is applied.
	final ResultHolder holder = (!list.isEmpty()) ? (ResultHolder) list
		.getFirst() : null;

	final ServiceMode mode = (holder != null) ? holder.mode : null;
	if (mode != null) {
	    LOG.info("StdIOThread.setOperationMode(): %s", mode);

	    // The previous mode, null before any mode is set, decides what follows.
	    ServiceMode serviceMode = this.ioThread.modeHolder.getServiceMode();
	    if (serviceMode != mode) {
		final SendLoopState modeHolder = this.ioThread.modeHolder;
		synchronized (modeHolder) {
		    modeHolder.serviceMode = mode;
		}

		// Only the first transition from no mode starts or resumes the thread; later changes just
		// update the mode.
		if (serviceMode == null) {
		    this.ioThread.startOrResume();
		}
		final StdIOThread2 thread = this.ioThread.thread;
		// Cancelling happens only when a mode was already active and the new one is SEND_DATA.
		if ((thread != null)
			&& (serviceMode != null) && (mode == ServiceMode.SEND_DATA)) {
		    // switching a running thread to SEND_DATA cancels its current work
		    thread.cancel();
		}
	    }
	}
    }

    @Override
    public void onDestroy() {
	LOG.info("HistoryService.onDestroy()");

	// Cleared before anything else so the static flag reads false while teardown runs.
	running = false;

	this.serviceManager.localService = null;

	try {
	    // first, stop the io thread
	    this.ioThread.destroy();

	    // Wait limit is 1000 plus the configured history response timeout, e.g. 1000 + 4000 =
	    // 5000.
	    int timeout = 1000;
	    {
		timeout += AppConfiguration.getInstance()
			.getHistoryResponseTimeout();
	    }

	    // wait for the io thread to finish
	    if (this.destroyLatch.await(timeout)) {
		// Either result falls through to disposal, so the thread is torn down even after a timeout
		// or interrupt.
		LOG.info("StdIOThread.onWaitDestroy(): finished");
	    } else {
		LOG.info("StdIOThread.onWaitDestroy(): timeout");
	    }

	} catch (InterruptedException e) {
	    LOG.info("StdIOThread.onWaitDestroy(): interrupted");
	}

	// dispose the io thread
	final StdIOThreadManager manager = this.ioThread;
	StdIOThreadManager.LOG.debug("StdIOThread.dispose()");
	final Thread thread = manager.thread;
	if (thread != null) {
	    // Interrupting wakes the thread if it is still blocked after the wait.
	    thread.interrupt();
	}
	manager.thread = null;
	manager.modeHolder = null;
	synchronized (manager.lock) {
	    // The service reference is cleared under the manager's lock, so code holding that lock
	    // sees the service either present or gone.
	    manager.service = null;
	}

	// Network state is reset to match the reset done in onCreate.
	this.serviceManager.networkState.reset();

	super.onDestroy();
    }
}
