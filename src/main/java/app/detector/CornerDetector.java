package app.detector;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.detector.MathUtils;

/**
 * Detects the corners of a region of set pixels that surrounds a start area of an image.
 */
public final class CornerDetector {

    /* Methods */

    /**
     * Instantiates a new corner detector on the given image.
     * It starts with an area of size 10 around the center of the image.
     *
     * @param image The image to search.
     */
    public CornerDetector(final BitMatrix image) throws NotFoundException {
        // The default start area is 10 pixels wide and centred on the image. For a 640x480 image
        // the centre is (320, 240).
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Instantiates a new corner detector on the given image.
     *
     * @param image The image to search.
     * @param size  The edge length of the start area.
     * @param posX  The x-coordinate of the center of the start area.
     * @param posY  The y-coordinate of the center of the start area.
     */
    public CornerDetector(final BitMatrix image, final int size, final int posX, final int posY) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Integer halving makes the bounds inclusive on both sides. Size 10 gives left 315 and
        // right 325 around x 320, so the area spans 11 pixels.
        this.subImgLeft = posX - (size / 2);
        this.subImgRight = posX + (size / 2);
        this.subImgTop = posY - (size / 2);
        this.subImgBottom = posY + (size / 2);
        // The start area must lie fully inside the image. Otherwise the same NotFoundException is thrown as
        // for a failed search.
        if ((this.subImgTop < 0) || (this.subImgLeft < 0) || (this.subImgBottom >= this.height) || (this.subImgRight >= this.width)) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Checks if the specified line contains at least one set pixel.
     *
     * @param lineStart     the first coordinate along the line
     * @param lineEnd       the last coordinate along the line
     * @param columnStart   the fixed coordinate of the line (the row if horizontal, the column otherwise)
     * @param isHorizontal  if true, a horizontal line from start to end is checked,
     *                      if false, a vertical line from start to end is checked.
     * @return True, if the line contains at least one set pixel; false otherwise.
     */
    public final boolean hasPixelInRange(int lineStart, int lineEnd, int columnStart, boolean isHorizontal) {
        // Both ends are inclusive. b takes x first, so a horizontal line varies x at the fixed
        // row, and a vertical line varies y.
        BitMatrix capturedData = this.image;
        if (isHorizontal) {
            for (int j = lineStart; j <= lineEnd; j++) {
                if (capturedData.get(j, columnStart)) {
                    return true;
                }
            }
        } else {
            for (int j2 = lineStart; j2 <= lineEnd; j2++) {
                if (capturedData.get(columnStart, j2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calculates the corners of the region.
     *
     * @return  An array containing the corners
     * @throws NotFoundException If the region reaches the image border or a corner is not found.
     */
    public final ResultPoint[] findCorners() throws NotFoundException {
        int left = this.subImgLeft;
        int right = this.subImgRight;
        int top = this.subImgTop;
        int bottom = this.subImgBottom;
        boolean extendedSubimg = true;
        boolean foundSomethingRight = false;
        boolean foundSomethingBottom = false;
        boolean foundSomethingLeft = false;
        boolean foundSomethingTop = false;
        boolean sizeExceeded = false;
        // Repeat all four sides while any side grew, because a wider or taller box changes the
        // lines the other sides must check.
        while (extendedSubimg) {
            extendedSubimg = false;

            // Move the right border outwards while it still touches set pixels.
            boolean inside = true;
            // Until this side has met a set pixel, it moves outward across empty lines too. After
            // that it stops on the first empty line, so the border ends just outside the region.
            while ((inside || !foundSomethingRight) && right < this.width) {
                inside = hasPixelInRange(top, bottom, right, false);
                if (inside) {
                    right++;
                    foundSomethingRight = true;
                    extendedSubimg = true;
                } else if (!foundSomethingRight) {
                    right++;
                }
            }
            // Touching the image edge aborts the whole search; no corners are computed for a
            // clipped region.
            if (right >= this.width) {
                sizeExceeded = true;
                break;
            }

            // Move the bottom border outwards.
            inside = true;
            while ((inside || !foundSomethingBottom) && bottom < this.height) {
                inside = hasPixelInRange(left, right, bottom, true);
                if (inside) {
                    bottom++;
                    foundSomethingBottom = true;
                    extendedSubimg = true;
                } else if (!foundSomethingBottom) {
                    bottom++;
                }
            }
            if (bottom >= this.height) {
                sizeExceeded = true;
                break;
            }

            // Move the left border outwards.
            inside = true;
            while ((inside || !foundSomethingLeft) && left >= 0) {
                inside = hasPixelInRange(top, bottom, left, false);
                if (inside) {
                    left--;
                    foundSomethingLeft = true;
                    extendedSubimg = true;
                } else if (!foundSomethingLeft) {
                    left--;
                }
            }
            if (left < 0) {
                sizeExceeded = true;
                break;
            }

            // Move the top border outwards.
            inside = true;
            while ((inside || !foundSomethingTop) && top >= 0) {
                inside = hasPixelInRange(left, right, top, true);
                if (inside) {
                    top--;
                    foundSomethingTop = true;
                    extendedSubimg = true;
                } else if (!foundSomethingTop) {
                    top--;
                }
            }
            if (top < 0) {
                sizeExceeded = true;
                break;
            }
        }
        if (sizeExceeded) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The horizontal extent limits the diagonal search for all four corners.
        int maxSize = right - left;

        ResultPoint bottomLeftCorner = null;
        // Each step tests a diagonal cutting off the box corner, for example (left, bottom-1) to
        // (left+1, bottom). The first set pixel is taken, so the hit nearest the box corner wins.
        for (int step = 1; bottomLeftCorner == null && step < maxSize; step++) {
            bottomLeftCorner = findPointOnLine(left, bottom - step, left + step, bottom);
        }
        if (bottomLeftCorner == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topLeftCorner = null;
        for (int step = 1; topLeftCorner == null && step < maxSize; step++) {
            topLeftCorner = findPointOnLine(left, top + step, left + step, top);
        }
        if (topLeftCorner == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topRightCorner = null;
        for (int step = 1; topRightCorner == null && step < maxSize; step++) {
            topRightCorner = findPointOnLine(right, top + step, right - step, top);
        }
        if (topRightCorner == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint bottomRightCorner = null;
        for (int step = 1; bottomRightCorner == null && step < maxSize; step++) {
            bottomRightCorner = findPointOnLine(right, bottom - step, right - step, bottom);
        }
        if (bottomRightCorner == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float xBL = bottomLeftCorner.getX();
        float yBL = bottomLeftCorner.getY();
        float xTR = topRightCorner.getX();
        float yTR = topRightCorner.getY();
        float xTL = topLeftCorner.getX();
        float yTL = topLeftCorner.getY();
        float xBR = bottomRightCorner.getX();
        float yBR = bottomRightCorner.getY();

        // Move each corner point by one pixel; the direction depends
        // on the orientation of the detected region.
        boolean rotated = xBR < (float) this.width / 2.0f;

        if (rotated) {
            // The array order is always top-left, bottom-left, top-right, bottom-right in both
            // branches.
            return new ResultPoint[]{new ResultPoint(xTL - 1.0f, yTL + 1.0f), new ResultPoint(xBL + 1.0f, yBL + 1.0f), new ResultPoint(xTR - 1.0f, yTR - 1.0f), new ResultPoint(xBR + 1.0f, yBR - 1.0f)};
        }

        // Unrotated: every point moves one pixel toward the box centre.
        return new ResultPoint[]{new ResultPoint(xTL + 1.0f, yTL + 1.0f), new ResultPoint(xBL + 1.0f, yBL - 1.0f), new ResultPoint(xTR - 1.0f, yTR + 1.0f), new ResultPoint(xBR - 1.0f, yBR - 1.0f)};
    }

    /**
     * Find a set pixel on a line within the image.
     *
     * @param xStart The x-coordinate of the start point
     * @param yStart The y-coordinate of the start point
     * @param xEnd   The x-coordinate of the end point
     * @param yEnd   The y-coordinate of the end point
     * @return Returns the first found point or null.
     */
    public final ResultPoint findPointOnLine(float xStart, float yStart, float xEnd, float yEnd) {
        // Points are sampled from i = 0 to intLength - 1, so the end point itself is never tested.
        // If intLength is zero or less, nothing is sampled and null is returned.
        float absLength = MathUtils.distance(xStart, yStart, xEnd, yEnd);
        int intLength = MathUtils.round(absLength);
        float diffXPerPixel = (xEnd - xStart) / (float) intLength;
        float diffYPerPixel = (yEnd - yStart) / (float) intLength;
        for (int i = 0; i < intLength; i++) {
            float currentX = (((float) i) * diffXPerPixel) + xStart;
            float currentY = (((float) i) * diffYPerPixel) + yStart;
            int pixPosX = MathUtils.round(currentX);
            int pixPosY = MathUtils.round(currentY);
            if (this.image.get(pixPosX, pixPosY)) {
                return new ResultPoint((float) pixPosX, (float) pixPosY);
            }
        }
        return null;
    }

    /* Attributes */

    /**
     * The image to find the corners.
     */
    public final BitMatrix image;
    /**
     * Width of the image.
     */
    public final int width;
    /**
     * Height of the image.
     */
    public final int height;
    /**
     * Left is the inner left for the bounding rect (the starting point for searching).
     */
    public final int subImgLeft;
    /**
     * Right is the inner right for the bounding rect (the starting point for searching).
     */
    public final int subImgRight;
    /**
     * Top is the inner top for the bounding rect (the starting point for searching).
     */
    public final int subImgTop;
    /**
     * Bottom is the inner bottom for the bounding rect (the starting point for searching).
     */
    public final int subImgBottom;

}
