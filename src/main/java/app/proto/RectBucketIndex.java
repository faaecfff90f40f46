/*
 * Keeps a set of ML Kit text elements in which two elements count as the same when their bounding
 * boxes are equal, whatever their text. add, contains and remove all compute the same key, the
 * box's top edge or 0 when the box is null, and then scan only that key's list with findEqualRect.
 * The size field is kept up to date by add and remove rather than summed from the buckets.
 */
package app.proto;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** Groups text elements by the top edge of their bounding box so that equal boxes are found quickly. */
public final class RectBucketIndex {
    /**
     * Maps an Integer top edge to an ArrayList of elements. A bucket emptied by remove stays in
     * the map, and a later add reuses it.
     */
    public final HashMap bucketsByTop;

    public int size;

    /**
     * Stops at the first element whose box equals e's. Objects.equals makes two null boxes match,
     * and the method returns null when nothing matches or the list is empty.
     */
    public static Element findEqualRect(List list, Element e) {
        Element result = null;

        for (Iterator it = list.listIterator(); it.hasNext() && result == null; ) {
            Element el = (Element) it.next();

            if (Objects.equals(e.getBoundingBox(), el.getBoundingBox())) {
                result = el;
            }
        }

        return result;
    }

    public RectBucketIndex() {
        bucketsByTop = new HashMap();
    }

    /**
     * sizeHint becomes the HashMap's initial capacity; a negative value makes HashMap throw
     * IllegalArgumentException.
     */
    public RectBucketIndex(int sizeHint) {
        bucketsByTop = new HashMap(sizeHint);
    }

    public boolean add(Element element) {
        Rect bounds = element.getBoundingBox();
        // Null boxes share key 0 with boxes whose top is 0, but findEqualRect still keeps them
        // apart because a null box only equals another null box.
        int key = bounds != null ? bounds.top : 0;
        List bucket = (List) bucketsByTop.get(key);

        if (bucket == null) {
            bucket = new ArrayList();
            bucket.add(element);
            bucketsByTop.put(key, bucket);
            size++;
        } else if (findEqualRect(bucket, element) == null) {
            bucket.add(element);
            size++;
        } else {
            return false;
        }

        return true;
    }

    public void clear() {
        bucketsByTop.clear();
        // Clearing the buckets as well brings size and the map back into agreement at zero.
        size = 0;
    }

    public boolean contains(Element element) {
        Rect bounds = element.getBoundingBox();
        int key = bounds != null ? bounds.top : 0;
        List bucket = (List) bucketsByTop.get(key);
        // Checks only the bucket for this key, so the cost depends on how many elements share this
        // top edge.
        Element existing = bucket != null
                ? findEqualRect(bucket, element)
                : null;
        return existing != null;
    }

    public void remove(Element element) {
        Rect bounds = element.getBoundingBox();
        int key = bounds != null ? bounds.top : 0;
        List bucket = (List) bucketsByTop.get(key);

        if (bucket != null) {
            // The stored element that gets removed may be a different object from the argument,
            // provided its box is equal.
            Element existing = findEqualRect(bucket, element);

            if (existing != null) {
                bucket.remove(existing);
                // Decrements only when something was actually removed, so removing an absent
                // element is a no-op.
                size--;
            }
        }
    }
}
