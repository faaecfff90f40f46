/*
 * Resume object for SentReceivedTimes.invoke that carries only the resumed value and a label;
 * invokeSuspend stores both and re-enters the owner with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

public final class ResumeD extends Continuation
{
    public final SentReceivedTimes owner;

    public ResumeD(SentReceivedTimes owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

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
