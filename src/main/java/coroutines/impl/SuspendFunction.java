/*
 * Callback taking one untyped value and a Kotlin continuation, returning an Object.
 */
package coroutines.impl;

import kotlin.coroutines.Continuation;

public interface SuspendFunction
{
    Object invoke(Object value, Continuation completion);
}
