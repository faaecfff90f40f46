package camera;

import androidx.camera.core.impl.x0_2;

import java.util.Locale;

public final class ResolutionKey extends x0_2 {

    public ResolutionKey(String name, int height, int width) {

        super(5, name);
        Locale locale = Locale.US;

        // The label puts width first, so height 480 and width 640 give "640-480".
        this.label = width + "-" + height;
    }

    public final String label;
}
