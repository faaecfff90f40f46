package stdio;

import app.logging.Logger;
import device.Device;

/**
 * Base class of the StdIO thread which runs its main loop.
 * <p>The loop is repeated as long as {@link #step()} returns
 * {@link LoopResult#CONTINUE}. It ends when a step returns another result
 * or when the thread is interrupted. Afterwards the device is disposed and
 * the thread state becomes DESTROYED if it was being destroyed, or
 * STOPPED otherwise.
 * </p>
 */
public abstract class StdIOThread extends Thread {

	@Override
	public final void run() {
		LoopResult state;

		try {
			StdIOThread2 thread = (StdIOThread2) this;
			StdIOThread2.LOG.info("StdIOThread.thread_init()", new Object[0]);
			// An inactive thread never enters the loop, but still falls through to the device
			// disposal and state change below.
			state = thread.isActive() ? LoopResult.CONTINUE : LoopResult.DONE;
		} catch (InterruptedException e) {
			// An interrupt during start-up also skips the loop and goes straight to cleanup.
			state = LoopResult.INTERRUPTED;
		}

		while (state == LoopResult.CONTINUE) {
			try {
				state = step();
				// A step that returns normally still ends the loop if the interrupt flag was set.
				// Thread.interrupted() also clears the flag, so the cleanup below is not
				// interrupted by it.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
			} catch (InterruptedException e) {
				state = LoopResult.INTERRUPTED;
			}
		}

		StdIOThread2 thread = (StdIOThread2) this;
		Logger log = StdIOThread2.LOG;
		log.info("StdIOThread.thread_done()");
		// The lifecycle is read before disposal. Only a DESTROYING state leads to DESTROYED; any
		// other state leads to STOPPED.
		DeviceLifecycle lifecycle = thread.currentState();

		// dispose the device
		log.debug("StdIOThread.disposeDevice()");
		StdIODevice device = thread.device;
		StdIODevice.LOG.debug("StdIODevice.dispose()");
		// Each resource is released under its own lock. The connection field is cleared even when
		// no connection was open.
		synchronized (device.lock) {
			Device connection = device.connection;
			if (connection != null) {
				connection.dispose();
			}
			device.connection = null;
		}
		synchronized (device.state) {
			device.state.clients.clear();
		}
		synchronized (device.executor) {
			device.executor.shutdownNow();
		}

		if (lifecycle == DeviceLifecycle.DESTROYING) {
			log.info("StdIOThread.setState(): DESTROYED");
			thread.setState(DeviceLifecycle.DESTROYED);
			StdIOThreadManager callback = thread.callback;
			// Only a destroyed thread notifies its manager. A stopped thread instead gets the
			// chance to run a pending restart.
			if (callback != null) {
				callback.onStdIOThreadDestroyed();
			}
		} else {
			log.info("StdIOThread.setState(): STOPPED");
			thread.setState(DeviceLifecycle.STOPPED);
			thread.executePendingRestart();
		}
	}

	/**
	 * Perform a single step of the main loop.
	 * @return {@link LoopResult#CONTINUE} if you want the loop to be executed
	 * once more, {@link LoopResult#DONE} if you want to terminate the loop,
	 * or {@link LoopResult#INTERRUPTED} if you want to interrupt the loop.
	 * @throws InterruptedException A blocking operation can be interrupted
	 * by throwing an interrupted exception, which ends the loop.
	 */
	public abstract LoopResult step() throws InterruptedException;
}
