package app.functions;

import app.lang.FunctionType;

/**
 * Marker interface of a function type.
 */
public interface Function10 extends FunctionType {

}
