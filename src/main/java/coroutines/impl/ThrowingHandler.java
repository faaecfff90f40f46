/*
 * A SuspendFunction whose invoke ignores its value and continuation and throws the Throwable it
 * was given at construction.
 */
package coroutines.impl;

import kotlin.coroutines.Continuation;

public final class ThrowingHandler implements SuspendFunction
{
    public final Throwable exception;

    public ThrowingHandler(Throwable exception)
    {
        this.exception = exception;
    }

    @Override
    public final Object invoke(Object value, Continuation continuation)
    {
        // rethrows the stored throwable unchanged, checked or not
        throw ThrowingHandler.<RuntimeException>sneakyThrow(exception);
    }

    /**
     * The cast to T is erased, so the compiler raises no checked-exception error. The
     * RuntimeException return type only lets callers write throw. A null exception makes the throw
     * raise NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T
    {
        throw (T) throwable;
    }

}
