/*
 * Keeps a source DbTableSchema and an extra value for DbTableSchema.invoke across a suspension. On
 * resume it records the result and ORs the sign bit into label, so label 3 becomes
 * Integer.MIN_VALUE | 3, then calls owner.invoke with null and itself.
 */
package coroutines.impl;

import completion.ResultContinuation;

import continuations.Continuation;

import features.DbTableSchema;

/**
 * Continuation for resuming the {@code suspend} function
 * {@link features.DbTableSchema#invoke}
 */
public final class ResumeT extends Continuation
{
    public final DbTableSchema owner;

    public ResumeT(DbTableSchema owner, ResultContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    public DbTableSchema source;
    public Object value;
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
