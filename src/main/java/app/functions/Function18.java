package app.functions;

import kotlin.Function;

/**
 * Marker interface of a function type.
 */
public interface Function18 extends Function {

}
