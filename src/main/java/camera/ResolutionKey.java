package camera;

import androidx.camera.core.impl.ExportWriterOrTableItem;

import java.util.Locale;

public final class ResolutionKey extends ExportWriterOrTableItem {

    public ResolutionKey(String name, int height, int width) {

        super(5, name);
        Locale locale = Locale.US;

        // The label puts width first, so height 480 and width 640 give "640-480".
        this.label = width + "-" + height;
    }

    public final String label;
}
