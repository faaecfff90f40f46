/*
 * Keeps state for FlashModeCallable.call between suspensions: a second FlashModeCallable as
 * source, a handler, and a view model in kind. On resume it records the result, sets the sign bit
 * of label and calls owner.call with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import features.FlashModeCallable;

import viewmodel.ConnectionsViewModel;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link features.FlashModeCallable#call}
 */
public final class ResumeN extends Continuation
{
    public final FlashModeCallable owner;

    public ResumeN(FlashModeCallable owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public FlashModeCallable source;
    public SuspendFunction handler;
    public ConnectionsViewModel kind;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result)
    {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.call(null, this);
    }
}
