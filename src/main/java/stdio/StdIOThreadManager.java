package stdio;

import androidx.recyclerview.widget.SendLoopState;
import app.connection.HistoryError;
import app.logging.Logger;
import app.logging.LoggerProvider;
import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import history.RequestEvent;

/**
 * Owns at most one StdIOThread2 and passes its callbacks on to the service. Calls that reach the
 * service hold lock and do nothing when service is null.
 */
public final class StdIOThreadManager {
    public static final Logger LOG = LoggerProvider.getLogger("StdIOThread");
    public final Object lock = new Object();

    public SendLoopState modeHolder;

    public HistoryLocalService service;
    public StdIOThread2 thread = null;

    public StdIOThreadManager(HistoryLocalService service) {
        // This state, with its mode and poll time cleared, goes to every thread created here, so a
        // replacement thread uses the same state.
        this.modeHolder = new SendLoopState(2);
        this.modeHolder.serviceMode = null;
        this.modeHolder.connectionsReceivedAt = 0L;
        this.service = service;
    }

    public final void destroy() {
        if (this.thread != null) {
            LOG.debug("StdIOThread.destroy(): finish request and destroy thread");
            this.thread.shutdown();
        } else {
            LOG.debug("StdIOThread.destroy(): no thread available");
            // With no thread, nothing else will signal the waiting service, so it is signalled
            // here directly.
            this.onWaitDestroy();
        }

    }

    public final void onStdIOThreadDestroyed() {
        LOG.debug("StdIOThread.onStdIOThreadDestroyed()");
        this.onWaitDestroy();
    }

    // Signals the service that is waiting for this thread to be destroyed.
    private void onWaitDestroy() {
        synchronized (this.lock) {
            HistoryLocalService service = this.service;
            if (service != null) {
                HistoryLocalService.LOG.info("StdIOThread.onWaitDestroy(): signal", new Object[0]);
                service.destroyLatch.signal();
            }

        }
    }

    public final void onStdIoHistoryError(HistoryError error) {
        LOG.debug("StdIOThread.onStdIoHistoryError()");
        synchronized (this.lock) {
            HistoryLocalService service = this.service;
            if (service != null) {
                service.connection.dispatch(RequestEvent.HISTORY_ERROR, error, 0, 0);
            }

        }
    }

    public final void startOrResume() {
        LOG.debug("StdIOThread.startOrResume()");
        StdIOThread2 thread = this.thread;
        if (thread == null) {
            this.thread = new StdIOThread2(this.modeHolder, this);
            thread = this.thread;
            thread.start();
        } else {
            StdIOThread2 newThread;
            // The state is read and the thread chosen while holding the thread's monitor. STOPPING
            // and STOPPED both get a thread from createThreadForRestart, but only STOPPED also
            // runs executePendingRestart. Any other state keeps the current thread.
            synchronized (thread) {
                DeviceLifecycle state = thread.state;
                if (state == DeviceLifecycle.STOPPING) {
                    newThread = thread.createThreadForRestart();
                } else if (state == DeviceLifecycle.STOPPED) {
                    newThread = thread.createThreadForRestart();
                    thread.executePendingRestart();
                } else {
                    newThread = thread;
                }
            }
            thread = newThread;
        }

        this.thread = thread;
    }
}
