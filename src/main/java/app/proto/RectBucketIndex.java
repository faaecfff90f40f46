package app.proto;

import android.graphics.Rect;

import app.text.TextElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** Groups text elements by the top edge of their bounding box so that equal boxes are found quickly. */
public final class RectBucketIndex {
    public final HashMap bucketsByTop;

    public int size;

    public static TextElement findEqualRect(List list, TextElement e) {
        TextElement result = null;

        for (Iterator it = list.listIterator(); it.hasNext() && result == null; ) {
            TextElement el = (TextElement) it.next();

            if (((Rect) e.boundingBox).equals((Rect) el.boundingBox)) {
                result = el;
            }
        }

        return result;
    }

    public RectBucketIndex() {
        bucketsByTop = new HashMap();
    }

    public RectBucketIndex(int sizeHint) {
        size = sizeHint;
        bucketsByTop = new HashMap();
    }

    public boolean add(TextElement element) {
        Rect bounds = (Rect) element.boundingBox;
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
        size = 0;
    }

    public boolean contains(TextElement element) {
        Rect bounds = (Rect) element.boundingBox;
        int key = bounds != null ? bounds.top : 0;
        List bucket = (List) bucketsByTop.get(key);
        TextElement existing = bucket != null
                ? findEqualRect(bucket, element)
                : null;
        return existing != null;
    }

    public void remove(TextElement element) {
        Rect bounds = (Rect) element.boundingBox;
        int key = bounds != null ? bounds.top : 0;
        List bucket = (List) bucketsByTop.get(key);

        if (bucket != null) {
            TextElement existing = findEqualRect(bucket, element);

            if (existing != null) {
                bucket.remove(existing);
                size--;
            }
        }
    }
}
