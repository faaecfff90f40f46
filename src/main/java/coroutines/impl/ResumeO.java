/*
 * Keeps a source FlashModeCallable and a handler for FlashModeCallable.call across a suspension.
 * On resume it stores the result, ORs the sign bit into label without touching its low bits, and
 * re-enters owner.call with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import features.FlashModeCallable;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link FlashModeCallable#call}
 */
public final class ResumeO extends Continuation
{
    public final FlashModeCallable owner;

    public ResumeO(FlashModeCallable owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public FlashModeCallable source;
    public SuspendFunction handler;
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
