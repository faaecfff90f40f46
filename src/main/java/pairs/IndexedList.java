package pairs;

import java.util.ArrayList;

/**
 * Copy of a list together with an index; equality and hash code depend on the list only.
 *
 */
 public final class IndexedList {

    /**
     * Copy of the wrapped list.
     */
    public final ArrayList list;

    /**
     * The index stored with the list.
     */
    public final int index;


    /**
     * Constructor copies the given {@link ArrayList}.
     *
     * @param other list to copy.
     * @param index the index stored with the list.
     */
    public IndexedList(ArrayList other, int index) {
        // The list is copied, so later changes to the caller's list do not alter this object's
        // equality or hash.
        this.list = new ArrayList(other);
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IndexedList)) {
            return false;
        }
        IndexedList aIndexedList = (IndexedList) obj;
        // The index is ignored, so objects holding equal lists are equal.
        return this.list.equals(aIndexedList.list);
    }

    @Override
    public final int hashCode() {
        int h = this.list.hashCode();
        // XOR with a constant keeps equal lists hashing alike.
        h ^= Boolean.FALSE.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "{ " + this.list + " }";
    }

}
