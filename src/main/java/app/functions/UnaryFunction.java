package app.functions;

import kotlin.Function;

/**
 * A function with one argument that can be used to provide a value.
 */
public interface UnaryFunction extends Function {

  /**
   * Invokes the function and takes the given value in to calculate a result.
   *
   * @param t the value to be processed.
   * @return the result.
   */
  Object invoke(Object t);

}
