/*
 * Row and column pair with value equality, a hash, and a text form, for example 3(5) for row 3,
 * column 5.
 */
package barcode.detect;

public class GridPoint
{
    public final int col;
    public final int row;
    
    public GridPoint(final int row, final int col) {
        this.row = row;
        this.col = col;
    }
    
    @Override
    public final boolean equals(final Object o) {
        final boolean b = o instanceof GridPoint;
        boolean b2 = false;
        if (!b) {
            return false;
        }
        final GridPoint gridPoint = (GridPoint)o;
        // Both coordinates must match for equality.
        if (this.row == gridPoint.row && this.col == gridPoint.col) {
            b2 = true;
        }
        return b2;
    }
    
    @Override
    public final int hashCode() {
        // XOR hash: (2,5) and (5,2) both hash to 7, and equals still tells them apart.
        return this.row ^ this.col;
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.row);
        sb.append("(");
        sb.append(this.col);
        sb.append(")");
        return sb.toString();
    }
}
