package strategy;

/**
 * How a splitter finds its pieces. The splitter holder (billing.client.ResponseHelper, type 7)
 * takes one on construction; the pieces themselves come from text.split.SplittingIterator.
 */
public interface SplitStrategy {
}
