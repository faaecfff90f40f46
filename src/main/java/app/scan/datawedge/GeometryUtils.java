package app.scan.datawedge;

public abstract class GeometryUtils {

  public static float distance(float x0, float y0, float x1, float y1) {
    // Math.hypot avoids overflow and underflow in the intermediate squares.
    return (float) Math.hypot(x1 - x0, y1 - y0);
  }

  /**
   * Computes the maximum distance from the center to any corner of the rectangle.
   */
  public static float maxDistanceToCorner(float centerX, float centerY, float width, float height) {
    // Top-left.
    float topLeftDistance = distance(centerX, centerY, 0, 0);

    // Top-right.
    float topRightDistance = distance(centerX, centerY, width, 0);

    // Bottom-right
    float bottomRightDistance = distance(centerX, centerY, width, height);

    // Bottom-left
    float bottomLeftDistance = distance(centerX, centerY, 0, height);

    // Comparisons are strict, so on ties the later corner wins. A centered point returns the
    // bottom-left distance. For center (0,0) in a 3x4 rectangle, the bottom-right distance of 5
    // wins.
    if (topLeftDistance > topRightDistance
        && topLeftDistance > bottomRightDistance
        && topLeftDistance > bottomLeftDistance) {
      return topLeftDistance;
    } else if (topRightDistance > bottomRightDistance && topRightDistance > bottomLeftDistance) {
      return topRightDistance;
    } else if (bottomRightDistance > bottomLeftDistance) {
      return bottomRightDistance;
    } else {
      return bottomLeftDistance;
    }
  }

  /**
   * Computes the linear interpolation between two given values, starting from {@code initialValue}
   * up to {@code finalValue} for a variable {@code x} (normalized single-component vector) on
   * interval [0, 1]:
   *
   * <pre>result = (1 - x) * initialValue + x * finalValue</pre>
   *
   * @param initialValue The initial value.
   * @param finalValue The final value.
   * @param x A value in the interval [0, 1].
   * @return The interpolation.
   */
  public static float lerp(float initialValue, float finalValue, float x) {
    // An x outside [0, 1] extrapolates. For example, lerp(10, 20, 0.25) is 12.5 and lerp(10, 20,
    // 2) is 30.
    return x * finalValue + (1.0f - x) * initialValue;
  }
}
