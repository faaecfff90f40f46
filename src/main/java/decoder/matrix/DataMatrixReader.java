/*
 * Finds and decodes a Data Matrix symbol in a binarized image. With the PURE_BARCODE hint,
 * bitMatrixFromBits samples module centres straight from the bit image. Otherwise, the corners
 * from the CornerDetector held by a TaskDispatcher are reordered and refined using line-transition
 * counts. The grid size is then estimated, and GridSampler samples the grid through a perspective
 * transform. Both paths hand the module matrix to the shared Decoder and wrap its text, raw bytes,
 * points and optional metadata in a Result.
 */
package decoder.matrix;

import common.BitMatrix;
import common.DecoderResult;
import common.PerspectiveTransform;

import datamatrix.Decoder;

import java.util.ArrayList;
import java.util.EnumMap;

import app.common.TaskDispatcher;
import app.detector.CornerDetector;
import app.scan.datawedge.GridSampler;

import barcode.BarcodeFormat;
import barcode.BinaryBitmap;
import barcode.ChecksumException;
import barcode.DecodeHintType;
import barcode.FormatException;
import barcode.NotFoundException;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 */
public final class DataMatrixReader implements Reader {

    /**
     * Shared empty array used as the result points on the pure path, where no corners are located.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    /**
     * Final and reused by every decode call; it turns a module matrix into a DecoderResult.
     */
    public final Decoder detector = new Decoder(0);

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoded Data Matrix code
     */
    @Override
    public Result decode(BinaryBitmap bitmap, EnumMap hints)
            throws FormatException, ChecksumException, NotFoundException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the key's presence is checked, so a PURE_BARCODE entry with any value selects the
        // fast path. A null hints map takes the detecting path.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = bitMatrixFromBits(bitMatrixFromBitmap(bitmap));
            decoderResult = detector.decode(bits);
            points = NO_POINTS;
        } else {
            BitMatrix bits = bitMatrixFromBitmap(bitmap);
            TaskDispatcher detectorResult = new TaskDispatcher(bits);
            // The corner array is used with indexes 2 and 3 swapped: C comes from corners[3] and D
            // from corners[2].
            ResultPoint[] corners = ((CornerDetector) detectorResult.second).findCorners();
            ResultPoint pointA = corners[0];
            ResultPoint pointB = corners[1];
            ResultPoint pointC = corners[3];
            ResultPoint pointD = corners[2];

            // Point A and D are across the diagonal from one another,
            // as are B and C. Figure out which are the solid black lines
            // by counting transitions
            int transitionsBetweenPA = _countLineTransitions(detectorResult, pointA, pointB);
            int transitionsBetweenPB = _countLineTransitions(detectorResult, pointB, pointC);
            int transitionsBetweenPC = _countLineTransitions(detectorResult, pointC, pointD);
            int transitionsBetweenPD = _countLineTransitions(detectorResult, pointD, pointA);

            // Starts from the order D, A, B, C. Each later test replaces the order only on a
            // strictly smaller count and carries the running minimum in transitionsBetweenPA, so
            // ties keep the earlier order. Example: counts 10, 3, 8, 9 for A-B, B-C, C-D, D-A give
            // A, B, C, D after the first test. The other two tests change nothing, since 3 is not
            // above 8 or 9.
            ResultPoint[] mutablePoints = new ResultPoint[] {pointD, pointA, pointB, pointC};

            // Rotate the points so that the side with the fewest transitions comes first
            if (transitionsBetweenPA > transitionsBetweenPB) {
                mutablePoints[0] = pointA;
                mutablePoints[1] = pointB;
                mutablePoints[2] = pointC;
                mutablePoints[3] = pointD;
                transitionsBetweenPA = transitionsBetweenPB;
            }
            if (transitionsBetweenPA > transitionsBetweenPC) {
                mutablePoints[0] = pointB;
                mutablePoints[1] = pointC;
                mutablePoints[2] = pointD;
                mutablePoints[3] = pointA;
                transitionsBetweenPA = transitionsBetweenPC;
            }
            if (transitionsBetweenPA > transitionsBetweenPD) {
                mutablePoints[0] = pointC;
                mutablePoints[1] = pointD;
                mutablePoints[2] = pointA;
                mutablePoints[3] = pointB;
            }

            pointA = mutablePoints[0];
            pointB = mutablePoints[1];
            pointC = mutablePoints[2];
            pointD = mutablePoints[3];

            // Decide on the orientation by comparing the transitions towards A and D
            int tltrCentersDimension = _countLineTransitions(detectorResult, pointA, pointD) + 1;
            ResultPoint correctedPointD = TaskDispatcher.interpolatePoint(pointB, pointC, tltrCentersDimension * 4);
            ResultPoint correctedPointA = TaskDispatcher.interpolatePoint(pointC, pointB, tltrCentersDimension * 4);
            int transitionsBetweenASides = _countLineTransitions(detectorResult, correctedPointD, pointA);
            int transitionsBetweenBSides = _countLineTransitions(detectorResult, correctedPointA, pointD);
            // If the count toward A is strictly smaller, the order A, B, C, D is kept. A tie or a
            // larger count rotates the order by one to B, C, D, A.
            if (transitionsBetweenASides < transitionsBetweenBSides) {
                mutablePoints[0] = pointA;
                mutablePoints[1] = pointB;
                mutablePoints[2] = pointC;
                mutablePoints[3] = pointD;
            } else {
                mutablePoints[0] = pointB;
                mutablePoints[1] = pointC;
                mutablePoints[2] = pointD;
                mutablePoints[3] = pointA;
            }

            pointA = mutablePoints[0];
            pointB = mutablePoints[1];
            pointC = mutablePoints[2];
            pointD = mutablePoints[3];

            // Compute two candidates for the fourth corner and keep the better one
            int transitionsBetweenAD = _countLineTransitions(detectorResult, pointA, pointD);
            ResultPoint alternativeMidPoint1 = TaskDispatcher.interpolatePoint(pointA, pointB,
                    (_countLineTransitions(detectorResult, pointB, pointD) + 1) * 4);
            ResultPoint alternativeMidPoint2 = TaskDispatcher.interpolatePoint(pointC, pointB, (transitionsBetweenAD + 1) * 4);
            int leftTransitions = _countLineTransitions(detectorResult, alternativeMidPoint1, pointD);
            int topTransitions = _countLineTransitions(detectorResult, alternativeMidPoint2, pointD);
            // Each candidate is D plus one side vector divided by one more than a transition
            // count. E uses B→C and F uses B→A. Example: B (0,0), C (100,0), D (0,100) and 9 left
            // transitions give E = (10,100).
            float leftDivisor = leftTransitions + 1;
            ResultPoint candidateE = new ResultPoint((pointC.x - pointB.x) / leftDivisor + pointD.x,
                    (pointC.y - pointB.y) / leftDivisor + pointD.y);
            float topDivisor = topTransitions + 1;
            ResultPoint candidateF = new ResultPoint((pointA.x - pointB.x) / topDivisor + pointD.x,
                    (pointA.y - pointB.y) / topDivisor + pointD.y);
            ResultPoint topRight = candidateE;
            // Only in-bounds candidates are used. If only one is inside, it is chosen. If neither
            // is inside, topRight becomes null and NotFoundException follows. If both are inside,
            // F is chosen whenever E's summed count is less than or equal to F's.
            if (!detectorResult.isInBounds(candidateE)) {
                if (!detectorResult.isInBounds(candidateF)) {
                    topRight = null;
                } else {
                    topRight = candidateF;
                }
            } else if (detectorResult.isInBounds(candidateF)) {
                int transitionsE = _countLineTransitions(detectorResult, alternativeMidPoint1, candidateE)
                        + _countLineTransitions(detectorResult, alternativeMidPoint2, candidateE);
                int transitionsF = _countLineTransitions(detectorResult, alternativeMidPoint1, candidateF)
                        + _countLineTransitions(detectorResult, alternativeMidPoint2, candidateF);
                if (transitionsE <= transitionsF) {
                    topRight = candidateF;
                }
            }
            mutablePoints[3] = topRight;
            if (topRight == null) {
                throw NotFoundException.INSTANCE;
            }

            // Estimate the dimensions; they must be even
            int opposingTltrDimension = _countLineTransitions(detectorResult, pointA, topRight) + 1;
            ResultPoint effectiveMidPoint1 = TaskDispatcher.interpolatePoint(pointA, pointB,
                    (_countLineTransitions(detectorResult, pointC, topRight) + 1) * 4);
            ResultPoint effectiveMidPoint2 = TaskDispatcher.interpolatePoint(pointC, pointB, opposingTltrDimension * 4);
            int effectiveLeftTransitions = _countLineTransitions(detectorResult, effectiveMidPoint1, topRight);
            int effectiveTopTransitions = _countLineTransitions(detectorResult, effectiveMidPoint2, topRight);
            int effectiveLeftDimension = effectiveLeftTransitions + 1;
            int effectiveTopDimension = effectiveTopTransitions + 1;
            // Odd counts are rounded up to the next even number, e.g. 11 becomes 12, while 10 is
            // kept.
            if ((effectiveLeftDimension & 0x01) == 1) {
                effectiveLeftDimension += 1;
            }
            if ((effectiveTopDimension & 0x01) == 1) {
                effectiveTopDimension += 1;
            }

            // The four corners are averaged into a centre; for example, x values 0, 100, 100, 0
            // give 50. Each corner is passed with that centre to nudgePoint.
            float xRatio = (pointA.x + pointB.x + pointC.x + topRight.x) / 4f;
            float yRatio = (pointA.y + pointB.y + pointC.y + topRight.y) / 4f;
            ResultPoint normalizedPoint1 = TaskDispatcher.nudgePoint(pointA, xRatio, yRatio);
            ResultPoint normalizedPoint2 = TaskDispatcher.nudgePoint(pointB, xRatio, yRatio);
            ResultPoint normalizedPoint3 = TaskDispatcher.nudgePoint(pointC, xRatio, yRatio);
            ResultPoint normalizedPoint4 = TaskDispatcher.nudgePoint(topRight, xRatio, yRatio);

            // Move the corners inwards by half a module in both directions
            ResultPoint inset1 = TaskDispatcher.interpolatePoint(normalizedPoint1, normalizedPoint2, effectiveTopDimension * 4);
            ResultPoint[] corners2 = {
                TaskDispatcher.interpolatePoint(inset1, normalizedPoint4, effectiveLeftDimension * 4),
                TaskDispatcher.interpolatePoint(TaskDispatcher.interpolatePoint(normalizedPoint2, normalizedPoint1, effectiveTopDimension * 4), normalizedPoint3, effectiveLeftDimension * 4),
                TaskDispatcher.interpolatePoint(TaskDispatcher.interpolatePoint(normalizedPoint3, normalizedPoint4, effectiveTopDimension * 4), normalizedPoint2, effectiveLeftDimension * 4),
                TaskDispatcher.interpolatePoint(TaskDispatcher.interpolatePoint(normalizedPoint4, normalizedPoint3, effectiveTopDimension * 4), normalizedPoint1, effectiveLeftDimension * 4)
            };
            ResultPoint point1 = corners2[0];
            ResultPoint point2 = corners2[1];
            ResultPoint point3 = corners2[2];
            ResultPoint point4 = corners2[3];

            // Both dimensions are measured again between the inset corners and, as before, rounded
            // up to even.
            int leftTopTransitions = _countLineTransitions(detectorResult, point1, point4);
            int leftTopDimension = leftTopTransitions + 1;
            int topLeftTransitions = _countLineTransitions(detectorResult, point3, point4);
            int topLeftDimension = topLeftTransitions + 1;

            if ((leftTopDimension & 0x01) == 1) {
                leftTopDimension += 1;
            }
            if ((topLeftDimension & 0x01) == 1) {
                topLeftDimension += 1;
            }

            // Use a square symbol when both dimensions are close to each other
            if (leftTopDimension * 4 < 7 * topLeftDimension && topLeftDimension * 4 < 7 * leftTopDimension) {
                int correctedDimension = Math.max(leftTopDimension, topLeftDimension);
                leftTopDimension = correctedDimension;
                topLeftDimension = correctedDimension;
            }

            float matrixWidth = point2.x;
            // The source corners are module centres, half a module in from each edge. For a 14 by
            // 14 grid they are (0.5,0.5), (13.5,0.5), (13.5,13.5) and (0.5,13.5), paired with
            // point1, point4, point3 and point2 in that order.
            float[] d1 = {
                0.5f,
                0.5f,
                leftTopDimension - 0.5f,
                0.5f,
                leftTopDimension - 0.5f,
                topLeftDimension - 0.5f,
                0.5f,
                topLeftDimension - 0.5f,
            };
            float[] d2 = {
                point1.x, point1.y,
                point4.x, point4.y,
                point3.x, point3.y,
                matrixWidth, point2.y
            };
            PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(
                    d1[0], d1[1],
                    d1[2], d1[3],
                    d1[4], d1[5],
                    d1[6], d1[7],
                    d2[0], d2[1],
                    d2[2], d2[3],
                    d2[4], d2[5],
                    d2[6], d2[7]);

            // Samples a leftTopDimension by topLeftDimension grid through the transform. The inset
            // corners become the result points.
            BitMatrix sampledBits = GridSampler.sampleGrid(bits, leftTopDimension, topLeftDimension, transform);
            points = new ResultPoint[] { point1, point2, point3, point4 };
            decoderResult = detector.decode(sampledBits);
        }
        // Byte segments and the error correction level are added as metadata only when the decoder
        // supplied them.
        Result result = new Result((String) decoderResult.text, (byte[]) decoderResult.rawBytes, points,
                BarcodeFormat.DATA_MATRIX);
        ArrayList byteSegments = (ArrayList) decoderResult.byteSegments;
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = (String) decoderResult.ecLevel;
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it. This is a specialized method that works exceptionally fast in this special
     * case.
     */
    private static BitMatrix bitMatrixFromBits(BitMatrix image)
            throws NotFoundException {
        int width = image.width;
        int[] topLeftOnBit = image.getTopLeftOnBit();
        int[] bottomRightOnBit = image.getBottomRightOnBit();
        if (topLeftOnBit == null || bottomRightOnBit == null) {
            throw NotFoundException.INSTANCE;
        }

        // Walks right from the top-left dark pixel along its row, and the length of that dark run
        // becomes the module size. Reaching the right edge, or a zero-length run, rejects the
        // image.
        int x = topLeftOnBit[0];
        int y = topLeftOnBit[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        if (x == width) {
            throw NotFoundException.INSTANCE;
        }
        int n = topLeftOnBit[0];
        int moduleSize = x - n;
        if (moduleSize == 0) {
            throw NotFoundException.INSTANCE;
        }
        int top2 = topLeftOnBit[1];
        int bottom2 = bottomRightOnBit[1];
        // Columns and rows are the bounding-box size divided by the module size, with truncation.
        // Example: top-left (10,20), first light pixel at x 14 and bottom-right (49,59) give
        // module size 4 and a 10 by 10 grid.
        int columns = (bottomRightOnBit[0] - n + 1) / moduleSize;
        int rows = (bottom2 - top2 + 1) / moduleSize;
        if (columns <= 0 || rows <= 0) {
            throw NotFoundException.INSTANCE;
        }
        int halfModuleSize = moduleSize / 2;
        // Reads start half a module in, so each read lands on a module centre. With size 4 and the
        // box above, the pixels read are at x 12, 16, 20… and y 22, 26, 30…
        int top3 = top2 + halfModuleSize;
        int n2 = n + halfModuleSize;
        BitMatrix bits = new BitMatrix(columns, rows);
        for (int row = 0; row < rows; row++) {
            int iOffset = top3 + (row * moduleSize);
            for (int column = 0; column < columns; column++) {
                if (image.get(n2 + (column * moduleSize), iOffset)) {
                    bits.set(column, row);
                }
            }
        }
        return bits;
    }

    private static BitMatrix bitMatrixFromBitmap(BinaryBitmap image)  {
        // Binarization is left to the BinaryBitmap.
        return image.getBlackMatrix();
    }

    private int _countLineTransitions(TaskDispatcher detectorResult, ResultPoint point1, ResultPoint point2) {
        // Every transition count goes through this one TaskDispatcher call.
        return detectorResult.countLineTransitions(point1, point2);
    }
}
