package immutable;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Spliterator;

/**
 * Read-only collection; all mutating methods throw {@link UnsupportedOperationException}.
 */
public abstract class ImmutableCollection extends AbstractCollection implements Serializable {

    /**
     * Shared zero-length array. toArray() passes it, so the result is always a new array sized to
     * the collection.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Spliterator spliterator() {
        return java.util.Spliterators.spliterator(this, Spliterator.IMMUTABLE | Spliterator.ORDERED);
    }

    @Override
    public final Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    @Override
    public final Object[] toArray(Object[] other) {
        Objects.requireNonNull(other);
        int size = size();
        // The caller's array is too small, so a new array of its runtime type is made. With a
        // backing array the range is copied straight from it; for example, offset 2 and end 5 give
        // three elements.
        if (other.length < size) {
            Object[] internal = internalArray();
            if (internal != null) {
                return Arrays.copyOfRange(internal, internalOffset(), internalEnd(), other.getClass());
            }
            // Shrinking to zero first means the grown copy below holds only nulls, not the
            // caller's old entries, before copyInto fills it.
            if (other.length != 0) {
                other = Arrays.copyOf(other, 0);
            }
            other = Arrays.copyOf(other, size);
        } else if (other.length > size) {
            // In a larger array the slot right after the last element is set to null, as the
            // Collection contract asks.
            other[size] = null;
        }
        copyInto(other);
        return other;
    }

    /**
     * Returns the array holding the elements of this collection, or {@code null} if there is none.
     */
    public abstract Object[] internalArray();

    /**
     * Returns the index in the {@linkplain #internalArray() internal array} of the first element.
     */
    public abstract int internalOffset();

    /**
     * Returns the index in the {@link #internalArray()} one past the last element.
     */
    public abstract int internalEnd();

    /**
     * Copies the elements of this collection into the given array, starting at index 0.
     * Returns the number of copied elements.
     */
    public abstract int copyInto(Object[] dst);


}
