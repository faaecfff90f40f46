/*
 * Saves the state of SuspendAction.call across a suspension; invokeSuspend stores the value it is
 * resumed with and calls that method again, passing null and this object.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import viewmodel.ConnectionsViewModel;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link SuspendAction#call}
 */
public final class ResumeA extends Continuation
{
    public final SuspendAction owner;

    public ResumeA(SuspendAction owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public ConnectionsViewModel lock;

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result)
    {
        this.result = result;
        // Only the sign bit changes, so label 1 becomes Integer.MIN_VALUE | 1.
        this.label |= Integer.MIN_VALUE;
        return owner.call(null, this);
    }
}
