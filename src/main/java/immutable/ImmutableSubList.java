package immutable;

import java.util.Iterator;
import java.util.ListIterator;

import com.google.common.base.Preconditions;

/**
 * View on a range of an {@link ImmutableList}.
 */
public final class ImmutableSubList extends ImmutableList {

    public final ImmutableList list;
    public final transient int offset;
    public final transient int size;

    /**
     * Sublist creation (invoked by {@code ImmutableList.subList()})
     *
     * @param list   the underlying immutable list
     * @param offset where the sublist begins in <code>list</code>
     * @param length size of list to be returned
     */
    public ImmutableSubList(ImmutableList list, int offset, int length) {
        // Bounds are not checked here. ImmutableList.subList checks them before it calls this.
        super();
        this.list = list;
        this.offset = offset;
        this.size = length;
    }

    @Override
    public final Object get(int index) {
        Preconditions.checkElementIndex(index, size);
        return list.get(index + offset);
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final Object[] internalArray() {
        return list.internalArray();
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final int internalEnd() {
        // The offsets add up. A parent offset of 2, a sublist offset of 3 and a size of 4 give the
        // range [5, 9) of the shared array.
        return list.internalOffset() + offset + size;
    }

    @Override
    public final int internalOffset() {
        return list.internalOffset() + offset;
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        // Delegating to the parent with shifted indices keeps views one level deep. With offset 2,
        // subList(1, 3) becomes list.subList(3, 5).
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size);
        int offset = this.offset;
        return list.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public final int size() {
        return size;
    }
}
