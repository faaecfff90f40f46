package listener;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A recognised result as the scanner reports it: its text and label, the corner points it was
 * found at with their bounding box, and its count and limit values.
 */
public interface SuccessListener {
    Rect getBounds();

    Point[] getPoints();

    String getText();

    String getLabel();

    int getCount();

    int getLimit();
}
