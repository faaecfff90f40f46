/*
 * Keeps a source DbTableSchema for DbTableSchema.invoke across a suspension; invokeSuspend stores
 * the resumed result, sets the sign bit of label and calls owner.invoke with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import features.DbTableSchema;

public final class ResumeQ extends Continuation
{
    public final DbTableSchema owner;

    public ResumeQ(DbTableSchema owner, ResultContinuation completion)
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
        return owner.invoke(null, this);
    }
}
