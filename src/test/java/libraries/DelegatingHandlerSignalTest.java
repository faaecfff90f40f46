package libraries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Kind 28: the one-shot signal the StdIO threads and the history service wait on. */
public class DelegatingHandlerSignalTest {

	@Test
	public void signalWakesAWaiterAndAwaitAndResetConsumesIt() throws Exception {
		final DelegatingHandler signal = new DelegatingHandler(28);
		final Thread signaller = new Thread(signal::signal);
		signaller.start();
		assertTrue(signal.awaitAndReset(5000));
		signaller.join();
		// The signal was consumed, so a second wait times out.
		assertFalse(signal.awaitAndReset(10));
	}

	@Test
	public void cancelEndsTheWaitWithoutASignal() throws Exception {
		final DelegatingHandler signal = new DelegatingHandler(28);
		signal.cancel();
		assertFalse(signal.await(-1));
		signal.signal();
		// await keeps the state, so the signal is seen again.
		assertTrue(signal.await(-1));
		assertTrue(signal.await(-1));
	}
}
