package app.functions;

import app.lang.FunctionType;

/**
 * Marker interface of a function type.
 */
public interface Function17 extends FunctionType {

}
