package coroutines.impl;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a single {@link AtomicReference}, initially empty.
 */
public final class ReferenceHolder
{
    /**
     * The field is final, so holders share state only through the reference's value.
     */
    public final AtomicReference ref = new AtomicReference<>(null);
}
