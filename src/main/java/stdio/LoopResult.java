package stdio;

/**
 * Outcome of one loop step. Only CONTINUE keeps the StdIO loop (and a worker LoopThread) running;
 * TERMINATED ends a worker loop after a failure.
 */
public enum LoopResult {
    CONTINUE, DONE, INTERRUPTED, TERMINATED;
}
