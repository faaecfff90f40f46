package immutable;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import iterators.BaseListIterator;

import com.google.common.base.Preconditions;

/**
 * Read-only list iterator over an {@link ImmutableList}.
 */
public final class ImmutableListIterator extends BaseListIterator implements ListIterator {

    /**
     * Size of the list, taken at creation.
     */
    public final int size;
    /**
     * The position of this iterator.
     */
    public int position;
    /**
     * The list to be iterated over.
     */
    public final ImmutableList list;

    /**
     * Constructor for use by {@code #listIterator(int)}
     *
     * @param list {@link ImmutableList} to be iterated through
     * @param pos  position in <tt>list</tt> to start at
     */
    public ImmutableListIterator(ImmutableList list, int pos) {
        super(2);
        final int size = list.size();
        // pos may equal size, which places the iterator at the end, but it may not exceed size.
        Preconditions.checkPositionIndex(pos, size);
        // The size is fixed here, and hasNext compares against this copy.
        this.size = size;
        this.position = pos;
        this.list = list;
    }

    /**
     * Access the {@code position}-th element in the underlying list.
     *
     * @param position index of element in list
     */
    public final Object elementAt(int position) {
        return list.get(position);
    }

    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return position < size;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the element at the old position, so each next() moves nextIndex
        // up by one.
        return elementAt(position++);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement means previous() right after next() returns the same element again.
        return elementAt(--position);
    }

    @Override
    public final int previousIndex() {
        // This is -1 at the start of the list.
        return position - 1;
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
