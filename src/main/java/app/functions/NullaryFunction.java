package app.functions;

import kotlin.Function;

/**
 * A function without argument that can be used to provide a value.
 */
public interface NullaryFunction extends Function {

  /**
   * Invokes the function and returns the result.
   *
   * @return the result.
   */
  Object invoke();

}
