/*
 * Presents a map's keys as a read-only set reporting size 1, answering contains from the backing
 * map and iterating or copying through the given KeyList.
 */
package app.util;

import app.scan.datawedge.ImmutableMap;
import java.util.Iterator;

public final class ImmutableKeySet extends ImmutableSet {
    public final transient ImmutableMap map;
    public final transient KeyList values;

    public ImmutableKeySet(ImmutableMap map, KeyList keyList) {
        this.map = map;
        this.values = keyList;
    }

    @Override
    public final boolean contains(Object obj) {
        // A key that is absent, or that the map maps to null, reports false.
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.values.listIterator(0);
    }

    @Override
    public final int copyIntoArray(Object[] array) {
        return this.values.copyIntoArray(array);
    }

    // Always a single key; the map must not be null.
    @Override
    public final int size() {
        this.map.getClass();
        return 1;
    }
}
