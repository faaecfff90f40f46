/*
 * Holds the state of StateHolder.call between suspensions: a ReferenceHolder, a source
 * StateHolder, a LicenseController and a handler. invokeSuspend stores the resumed value in input
 * rather than result, sets the sign bit of label and calls owner.call with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import controllers.LicenseController;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link StateHolder#call}
 */
public final class ResumeX extends Continuation
{
    public ReferenceHolder holder;
    public StateHolder     source;
    public LicenseController context;

    public Object result;
    public Object input;
    public SuspendFunction handler;

    public int label;

    public final StateHolder owner;

    public ResumeX(StateHolder owner, ResultContinuation continuation)
    {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object input)
    {
        this.input = input;
        this.label |= Integer.MIN_VALUE;

        return owner.call(null, this);
    }

}
