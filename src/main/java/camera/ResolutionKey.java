package camera;

import androidx.camera.core.impl.ExportWriterOrTableItem;

public final class ResolutionKey extends ExportWriterOrTableItem {

    public ResolutionKey(String value, int row, int column) {

        super(5, value);

        // The label puts the column first, so row 2 and column 5 give "5-2".
        this.label = column + "-" + row;
    }

    public final String label;
}
