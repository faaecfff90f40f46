/*
 * Reads an Aztec symbol from an image. It converts the source to bits, runs the detector, and
 * decodes the detection into text and raw bytes. Detection runs once with detect(false) and, if no
 * outcome results, once more with detect(true) on the same detector. On success, a point callback
 * in the hint map receives each detected point. The outcome's byte segments and error-correction
 * level are attached as metadata when present. reset keeps no state, so it does nothing.
 */
package barcode.decode;

import callback.PointCallback;

import common.DecodeOutcome;

import java.util.ArrayList;
import java.util.EnumMap;

import locate.AztecDetector;

import scan.BarcodeReader;
import scan.CodeFormat;
import scan.DataFailure;
import scan.DecodeHint;
import scan.ImageSource;
import scan.MetaKey;
import scan.ReadResult;
import scan.ScanPoint;
import scan.SearchFailure;

import textmode.AztecDecoder;

public final class AztecReader implements BarcodeReader
{
    @Override
    public final ReadResult decode(final ImageSource source, final EnumMap map) throws SearchFailure, DataFailure {
        final AztecDetector detector = new AztecDetector(source.toBits());
        // Index for the callback loop further down; it is declared here and starts at 0.
        int i = 0;
        DecodeOutcome outcome = null;
        ScanPoint[] points = null;
        DataFailure dataFailure;
        SearchFailure searchFailure;
        try {
            // Both failure kinds are caught so that the second pass can still run. After this
            // block, at most one of the two failure variables is set.
            final AztecDetection detection = detector.detect(false);
            points = detection.points;
            outcome = new AztecDecoder().decode(detection);
            dataFailure = null;
            searchFailure = null;
        }
        catch (final SearchFailure e) {
            searchFailure = e;
            dataFailure = null;
        }
        catch (final DataFailure e) {
            dataFailure = e;
            searchFailure = null;
        }
        if (outcome == null) {
            // second attempt in the other detection mode; the first failure wins if both fail
            try {
                final AztecDetection detection = detector.detect(true);
                points = detection.points;
                outcome = new AztecDecoder().decode(detection);
            }
            catch (final SearchFailure | DataFailure e) {
                // The second pass's own exception reaches the caller only when the first pass set
                // neither failure, which happens when the first decode returned a null outcome
                // without throwing.
                if (searchFailure != null) {
                    throw searchFailure;
                }
                if (dataFailure != null) {
                    throw dataFailure;
                }
                throw e;
            }
        }
        if (map != null) {
            final PointCallback callback = (PointCallback)map.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                // points was assigned from the same detection that produced the outcome, so it
                // matches the decoded symbol.
                final int length = points.length;
                for (; i < length; i++) {
                    callback.pointFound(points[i]);
                }
            }
        }
        final CodeFormat format = CodeFormat.AZTEC;
        final long currentTimeMillis = System.currentTimeMillis();
        final byte[] rawBytes = (byte[])outcome.rawBytes;
        final String text = (String)outcome.text;
        final ReadResult result = new ReadResult(text, rawBytes, points, format, currentTimeMillis, 0);
        // Metadata entries are added only for values the decoder filled in; a missing value is
        // left out rather than stored as null.
        final ArrayList byteSegments = (ArrayList)outcome.byteSegments;
        if (byteSegments != null) {
            result.putMetadata(MetaKey.BYTE_SEGMENTS, byteSegments);
        }
        final String ecLevel = (String)outcome.ecLevel;
        if (ecLevel != null) {
            result.putMetadata(MetaKey.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }
    
    @Override
    public final void reset() {
    }
}
