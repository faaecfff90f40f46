package app.functions;

import app.lang.FunctionType;

/**
 * A function without argument that can be used to provide a value.
 */
public interface NullaryFunction extends FunctionType {

  /**
   * Invokes the function and returns the result.
   *
   * @return the result.
   */
  Object invoke();

}
