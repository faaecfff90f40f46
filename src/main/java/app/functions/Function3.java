package app.functions;

import app.lang.FunctionType;

/**
 * Marker interface of a function type.
 */
public interface Function3 extends FunctionType {

}
