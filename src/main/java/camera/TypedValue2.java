package camera;

import androidx.camera.core.impl.x0_2;

public final class TypedValue2 extends x0_2 {

    /**
     * Both arguments go to the superclass unchanged; this class adds no behaviour.
     */
    public TypedValue2(int kind, Object content) {

        super(kind, content);
    }
}
