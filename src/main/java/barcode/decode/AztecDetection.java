/*
 * Immutable result of locating an Aztec symbol: the sampled bit grid, the points found in the
 * image, whether the symbol is compact, and its data block and layer counts. AztecReader reads the
 * points from it and passes the whole object to the decoder.
 */
package barcode.decode;

import common.BitGrid;

import scan.ScanPoint;

public final class AztecDetection
{
    public final boolean compact;
    public final int dataBlocks;
    public final BitGrid bits;
    public final int layers;
    public final ScanPoint[] points;
    
    public AztecDetection(final BitGrid bits, final ScanPoint[] points, final boolean compact, final int dataBlocks, final int layers) {
        this.bits = bits;
        this.points = points;
        this.compact = compact;
        this.dataBlocks = dataBlocks;
        this.layers = layers;
    }
}
