package coroutines.impl;

import completion.ResultContinuation;

public interface SuspendCallable
{
    /**
     * Combined with SuspendFunction in SuspendOperation. The result is left as an untyped Object.
     */
    Object call(SuspendFunction function, ResultContinuation completion);
}
