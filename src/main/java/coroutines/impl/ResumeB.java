/*
 * Saves the state of ChannelTask.invoke, including a session handle, across a suspension; on
 * resume the owner's invoke runs again with null and this object.
 */
package coroutines.impl;

import channels.SessionHandle;

import continuations.Continuation;

/** Continuation for resuming the {@code suspend} function
 * {@link ChannelTask#invoke}
 */
public final class ResumeB extends Continuation
{
    public final ChannelTask owner;

    public ResumeB(ChannelTask owner, Continuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public SessionHandle session;

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result)
    {
        this.result = result;
        // ORs in the sign bit and keeps the lower 31 bits, so label 2 becomes Integer.MIN_VALUE |
        // 2.
        this.label |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
