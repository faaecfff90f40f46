/*
 * Resume object for the static FormQueryFragment.catchFailure, with a slot for a Throwable;
 * invokeSuspend stores the value and calls catchFailure again with three nulls and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

public final class ResumeK extends Continuation
{
    public Throwable failure;

    public Object result;

    public int label;

    public ResumeK(ResultContinuation completion)
    {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(final Object result)
    {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return FormQueryFragment.catchFailure(null, null, null, this);
    }
}
