/*
 * Wraps the default thread factory so each thread it makes is named PlayBillingLibrary-N, where N
 * comes from a counter shared by all calls on this factory.
 */
package billing.client;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    /**
     * Starts at 1, so the first thread is PlayBillingLibrary-1.
     */
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicInteger atomicInteger = this.threadCounter;
        Thread newThread = this.defaultFactory.newThread(runnable);
        // getAndIncrement hands each concurrent caller a distinct number.
        newThread.setName("PlayBillingLibrary-" + atomicInteger.getAndIncrement());
        return newThread;
    }
}
