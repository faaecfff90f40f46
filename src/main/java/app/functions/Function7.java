package app.functions;

import kotlin.Function;

/**
 * Marker interface of a function type.
 */
public interface Function7 extends Function {

}
