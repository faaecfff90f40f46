package app.scan.datawedge;

import android.graphics.Point;

/**
 * One recognised result: its text and label, the corner points it was found at (may be null),
 * and its count and limit values.
 */
public final class ScanResult {
    public final String text;
    public final String label;
    public final Point[] points;
    public final int count;
    public final int limit;

    public ScanResult(String text, String label, Point[] points, int count, int limit) {
        this.text = text;
        this.label = label;
        this.points = points;
        this.count = count;
        this.limit = limit;
    }
}
