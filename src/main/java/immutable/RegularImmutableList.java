/*
 * Array-backed ImmutableList whose contents are the first length slots of elements. The list
 * stores the array passed in, and get, copyInto and the internal-array accessors read only that
 * prefix. Because of this, ImmutableCollection.toArray and ImmutableSubList can copy ranges
 * straight from the array.
 */
package immutable;

import java.util.Objects;

import com.google.common.base.Preconditions;

/**
 * Immutable list backed by an array.
 */
public final class RegularImmutableList extends ImmutableList {

    public static final RegularImmutableList EMPTY = new RegularImmutableList(0,new Object[0]);

    /**
     * Array wrapped in this immutable list
     */
    public final transient Object[] elements;

    /**
     * Number of elements of the list.
     */
    public final transient int length;

    /**
     * length must not exceed elements.length; extra slots beyond length are ignored.
     */
    public RegularImmutableList(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        Preconditions.checkElementIndex(index, length);
        // A null slot throws NullPointerException instead of being returned.
        return Objects.requireNonNull(elements[index]);
    }

    @Override
    public final int copyInto(Object[] dst) {
        System.arraycopy(elements, 0, dst, 0, length);
        return 0 + length;
    }

    @Override
    public final Object[] internalArray() {
        return elements;
    }

    @Override
    public final int internalEnd() {
        return length;
    }

    @Override
    public final int internalOffset() {
        // The offset is always 0, so a sublist's internal offset equals its own offset within this
        // list.
        return 0;
    }

    @Override
    public final int size() {
        return length;
    }
}
