/*
 * Keeps a value and a handler for SessionSettings.call across a suspension; invokeSuspend stores
 * the resumed result, sets the sign bit of label and calls owner.call with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

public final class ResumeL extends Continuation
{
    public final SessionSettings owner;

    public ResumeL(SessionSettings owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public Object value;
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
