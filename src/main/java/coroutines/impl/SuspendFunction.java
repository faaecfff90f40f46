package coroutines.impl;

import completion.ResultContinuation;

public interface SuspendFunction
{
    /**
     * ThrowingHandler implements this, and its invoke never returns normally.
     */
    Object invoke(Object value, ResultContinuation completion);
}
