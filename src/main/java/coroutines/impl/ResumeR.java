/*
 * Saves a source SentReceivedTimes and an untyped handler for SentReceivedTimes.invoke between
 * suspensions. On resume it records the result, ORs Integer.MIN_VALUE into label and calls
 * owner.invoke again with null and this object.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link SentReceivedTimes#invoke}
 */
public final class ResumeR extends Continuation
{
    public final SentReceivedTimes owner;

    public ResumeR(SentReceivedTimes owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public SentReceivedTimes source;
    public Object handler;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
