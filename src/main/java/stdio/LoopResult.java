package stdio;

/**
 * Outcome of one loop step. Only CONTINUE keeps the StdIO loop running.
 */
public enum LoopResult {
    CONTINUE, DONE, INTERRUPTED;
}
