/*
 * Holds a decoded value with its bit array and the start and end positions where it was found on
 * one image row, stored as two points at that row.
 */
package barcode.detect;

import scan.ScanPoint;

public final class CenterInfo
{
    public final int[] bits;
    public final ScanPoint[] points;
    public final int value;
    
    public CenterInfo(final int value, final int start, final int end, final int row, final int[] bits) {
        this.value = value;
        this.bits = bits;
        this.points = new ScanPoint[] { new ScanPoint(start, (float)row), new ScanPoint(end, (float)row) };
    }
    
    /**
     * Equality and hash use only value, so instances found at different positions compare equal.
     */
    @Override
    public final boolean equals(final Object o) {
        return o instanceof CenterInfo && this.value == ((CenterInfo)o).value;
    }
    
    @Override
    public final int hashCode() {
        return this.value;
    }
}
