/*
 * Lifecycle states that SplittingIterator moves through while computing and handing out tokens.
 */
package text.split;

public enum SplitState {
    READY, NOT_READY, DONE, FAILED
}
