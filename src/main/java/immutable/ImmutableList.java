package immutable;

import util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

import com.google.common.base.Preconditions;

/**
 * Read-only, random access list.
 */
public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * Shared iterator returned for empty lists.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    /**
     * Returns an immutable list containing {@code element}.
     *
     * @param element The element to be placed inside the one-element list, cannot be null
     */
    public static RegularImmutableList singleton(Object element) {
        Object[] array = new Object[1];
        array[0] = element;
        // A null element throws NullPointerException before the list is built.
        for (int i = 0; i < 1; i++) {
            Object element1 = array[i];
            if (element1 == null) {
                throw new NullPointerException(StringUtils.concatInt(i, "at index "));
            }
        }
        return new RegularImmutableList(1, array);
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     *
     * @implSpec The default implementation returns a {@link #listIterator(int)}.
     */
    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    /**
     * {@inheritDoc}
     *
     * @implSpec The default implementation returns <tt>{@link #indexOf}(o) >= 0</tt>.
     */
    @Override
    public final boolean contains(Object o) {
        // This follows indexOf's rule, so contains(null) is always false.
        return indexOf(o) >= 0;
    }

    /**
     * {@inheritDoc}
     *
     * @implSpec Compares sizes, then corresponding elements for equality.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof List) {
            List that = (List) obj;

            int size = this.size();
            if (size != that.size()) {
                return false;
            }

            // Random-access lists are compared by index. Others are walked with iterators, so they
            // are never indexed element by element.
            if (that instanceof RandomAccess) {
                for (int i = 0; i < size; i++) {
                    if (!Objects.equals(get(i), that.get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                Iterator thisItr = this.iterator();
                Iterator thatItr = that.iterator();
                while (thisItr.hasNext()) {
                    if (!thatItr.hasNext() || !Objects.equals(thisItr.next(), thatItr.next())) {
                        return false;
                    }
                }
                // The other list's iterator must also be exhausted for the lists to be equal.
                return !thatItr.hasNext();
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @implSpec Computes the hash code as specified by {@link List#hashCode}.
     */
    @Override
    public final int hashCode() {
        int hashCode = 1;
        int n = size();
        for (int i = 0; i < n; i++) {
            // This is the same 31-based formula as List.hashCode, so equal lists of other classes
            // hash alike. Every element must be non-null here.
            hashCode = 31 * hashCode + get(i).hashCode();

            hashCode = ~~hashCode;
        }
        return hashCode;
    }

    @Override
    public final int indexOf(Object object) {
        // Null is never searched for, and -1 comes back without scanning.
        if (object == null) {
            return -1;
        } else {
            int limit = size();
            for (int index = 0; index < limit; index++) {
                if (object.equals(get(index))) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * Copies the elements one by one via {@link #get(int)}.
     */
    @Override
    public int copyInto(Object[] dst) {
        // dst must have at least size() slots.
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        } else {
            for (int index = size() - 1; index >= 0; index--) {
                if (object.equals(get(index))) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @implSpec The default implementation returns a {@link #listIterator(int)}.
     */
    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    /**
     * Returns a {@link ImmutableListIterator} of the elements in this {@code ImmutableList}, in
     * order, starting at the specified position.
     *
     * @param start index to start at
     */
    @Override
    public final ImmutableListIterator listIterator(int start) {
        // This check runs before the empty test, so a nonzero start on an empty list still throws.
        Preconditions.checkPositionIndex(start, this.size());
        // On an empty list next() and previous() throw before they touch position, so the shared
        // iterator never changes state.
        if (this.isEmpty()) {
            return EMPTY_ITERATOR;
        } else {
            return new ImmutableListIterator(this, start);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @implSpec Returns this list for the full range, the empty list for an empty range,
     * otherwise an {@link ImmutableSubList}.
     */
    @Override
    public ImmutableList subList(int from, int to) {
        // The range must satisfy 0 <= from <= to <= size.
        Preconditions.checkPositionIndexes(from, to, this.size());
        int length = to - from;
        // Only 0 to size has full length, so the list itself is returned; for example, subList(0,
        // 5) on five elements.
        if (length == this.size()) {
            return this;
        } else if (length == 0) {
            // An empty range at any position maps to the shared empty list.
            return RegularImmutableList.EMPTY;
        } else {
            return new ImmutableSubList(this, from, length);
        }
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

}
