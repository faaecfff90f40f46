package app.functions;

import kotlin.Function;

/**
 * A function with two arguments that can be used to provide a value.
 */
public interface BinaryFunction extends Function {

  /**
   * Invokes the function and takes the given values in to calculate a result.
   *
   * @param t the first value to be processed.
   * @param u the second value to be processed.
   * @return the result.
   */
  Object invoke(Object t, Object u);

}
