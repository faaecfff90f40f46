package cloudsync;

import java.util.List;

/**
 * The images of one appended row: first is the row index, second the image cells of that row.
 */
public final class RowBatch {

    public final Integer first;
    public final List<ImageCellInfo> second;

    public RowBatch(int row, List<ImageCellInfo> cells) {
        this.first = row;
        this.second = cells;
    }
}
