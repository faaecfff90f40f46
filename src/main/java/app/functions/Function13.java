package app.functions;

import kotlin.Function;

/**
 * Marker interface of a function type.
 */
public interface Function13 extends Function {

}
