package app.scan.datawedge;

import app.cf.CounterPair;

/** A source of {@link CounterPair} results. */
public interface ResultSource {

  /**
   * Returns an instance of a result.
   */
  CounterPair provide();
}
