package latch;

/**
 * The shared state of a latch: its value once set, the first registered entry and the first
 * waiting thread. ProcessingCallbacks swaps each of them.
 */
public class LatchState {
    public volatile Object value;
    public volatile LatchEntry first;
    public volatile LatchWaiter waiters;
}
