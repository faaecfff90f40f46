package cloudsync;

import android.util.Size;

/**
 * One image cell of a row: first is the column index, second the image size in pixels.
 */
public final class ImageCellInfo {

    public final Integer first;
    public final Size second;

    public ImageCellInfo(int column, Size size) {
        this.first = column;
        this.second = size;
    }
}
