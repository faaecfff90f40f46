package latch;

/** A thread waiting on a latch; waiters form a list through next. */
public final class LatchWaiter {
    public volatile Thread thread;
    public volatile LatchWaiter next;
}
