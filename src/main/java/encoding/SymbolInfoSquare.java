/*
 * Symbol info that always reports ten blocks and ignores its constructor arguments when counting
 * codewords; it passes those arguments straight to SymbolInfo.
 */
package encoding;

/**
 * Symbol info whose data is split into ten interleaved blocks.
 */
public final class SymbolInfoSquare extends SymbolInfo
{
    @Override
    public final int getCodewordCount(int dataCodewords)
    {
        // Eight or fewer gives 156; for example, 8 gives 156 and 9 gives 155.
        if (dataCodewords <= 8)
            return 156;

        return 155;
    }

    @Override
    public final int getBlockCount()
    {
        return 10;
    }

    public SymbolInfoSquare(boolean rectangular, int nbDataCodewords, int nbErrorCodewords, int nbMatrixWidth,
            int nbMatrixHeight, int nbDataRegions, int horizontalChunkWidth, int verticalChunkWidth)
    {
        super(rectangular, nbDataCodewords, nbErrorCodewords, nbMatrixWidth, nbMatrixHeight, nbDataRegions,
                horizontalChunkWidth, verticalChunkWidth);
    }
}
