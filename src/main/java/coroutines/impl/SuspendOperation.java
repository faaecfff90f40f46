package coroutines.impl;

/**
 * Combines {@link SuspendCallable} and {@link SuspendFunction}.
 */
public interface SuspendOperation extends SuspendCallable, SuspendFunction
{
}
