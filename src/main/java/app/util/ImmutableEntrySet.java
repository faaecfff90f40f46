/*
 * Presents a map's entries as a read-only set whose size is fixed at 1; membership is checked
 * against the backing map, while iteration and array copying go through a list view built lazily
 * and kept in the inherited asList field.
 */
package app.util;

import app.scan.datawedge.ImmutableMap;
import java.util.Iterator;
import java.util.Map;

public final class ImmutableEntrySet extends ImmutableSet {
    public final transient Object[] entries;
    public final transient ImmutableMap map;
    public final transient int size;

    public ImmutableEntrySet(ImmutableMap map, Object[] array) {
        this.map = map;
        this.entries = array;
        this.size = 1;
    }

    @Override
    public final boolean contains(Object obj) {
        boolean z = false;
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // True only when the entry's value is non-null and equals map.get(key); for example an
            // entry (k, v) matches when the map holds v under k, while an entry with a null value
            // never matches.
            if (!(value == null || !value.equals(this.map.get(key)))) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final Iterator iterator() {
        // The list view is created on first use and cached.
        ImmutableList immutableList = this.asList;
        if (immutableList == null) {
            immutableList = new ImmutableEntryAsList(this);
            this.asList = immutableList;
        }
        return immutableList.listIterator(0);
    }

    @Override
    public final int copyIntoArray(Object[] array) {
        ImmutableList immutableList = this.asList;
        if (immutableList == null) {
            immutableList = new ImmutableEntryAsList(this);
            this.asList = immutableList;
        }
        return immutableList.copyIntoArray(array);
    }

    @Override
    public final int size() {
        return this.size;
    }
}
