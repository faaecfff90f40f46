/*
 * Holds the state of the static FormQueryFragment.forwardAll between suspensions: a source, a
 * target, a handler and a flag. On resume it calls forwardAll again with null, null and false as
 * the ordinary arguments and itself as the continuation.
 */
package coroutines.impl;

import channels.ChannelSource;
import channels.ChannelTarget;

import completion.ResultContinuation;

import continuations.Continuation;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link FormQueryFragment#forwardAll}
 */
public final class ResumeI extends Continuation
{
    public ChannelSource source;
    public ChannelTarget target;

    public Object value;
    public SuspendFunction handler;

    public int label;
    public boolean flag;

    public ResumeI(ResultContinuation continuation)
    {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result)
    {
        // There is no result field, so the resumed value goes into value.
        value = result;
        label |= Integer.MIN_VALUE;
        return FormQueryFragment.forwardAll(null, null, false, this);
    }
}
