/*
 * Declares the atomic compare-and-set steps on latch nodes, the waiter links, and the owner-thread
 * assignment that a concrete subclass must supply.
 */
package app.detect;

import latch.LatchEntry;
import latch.LatchState;
import latch.LatchWaiter;

public abstract class ProcessingCallbacks {
    public abstract boolean compareAndSetFirst(LatchState node, LatchEntry expected, LatchEntry update);

    public abstract boolean compareAndSetValue(LatchState node, Object expected, Object update);

    public abstract boolean compareAndSetLink(LatchState node, LatchWaiter expected, LatchWaiter update);

    public abstract void linkNodes(LatchWaiter waiter, LatchWaiter next);

    public abstract void assignOwner(LatchWaiter waiter, Thread thread);
}
