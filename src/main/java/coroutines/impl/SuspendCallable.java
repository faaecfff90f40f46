/*
 * Callback taking a SuspendFunction and a Kotlin continuation, returning an untyped result.
 */
package coroutines.impl;

import kotlin.coroutines.Continuation;

public interface SuspendCallable
{
    Object call(SuspendFunction function, Continuation completion);
}
