package app.functions;

import kotlin.Function;

/**
 * Marker interface of a function type.
 */
public interface Function17 extends Function {

}
