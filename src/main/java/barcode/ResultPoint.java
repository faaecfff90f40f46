package barcode;

/** A point of interest in an image, such as a finder pattern centre, in pixel coordinates. */
public class ResultPoint {

  public final float x;
  public final float y;

  public ResultPoint(final float x, final float y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof ResultPoint && x == ((ResultPoint) other).x && y == ((ResultPoint) other).y;
  }

  @Override
  public int hashCode() {
    return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
  }

  @Override
  public String toString() {
    return "(" + x + ',' + y + ')';
  }
}
