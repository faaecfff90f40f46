/*
 * Holds state for FlashModeCallable.call, with a DbTableSchema as source where the other resume
 * objects for that method keep a FlashModeCallable. invokeSuspend stores the resumed value, sets
 * the sign bit of label and calls owner.call with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import features.DbTableSchema;
import features.FlashModeCallable;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link features.FlashModeCallable#call}
 */
public final class ResumeS extends Continuation
{
    public final FlashModeCallable owner;

    public ResumeS(FlashModeCallable owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public DbTableSchema source;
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
