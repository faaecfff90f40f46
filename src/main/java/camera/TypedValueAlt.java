package camera;

import androidx.camera.core.impl.x0_2;

public final class TypedValueAlt extends x0_2 {

    /**
     * Both arguments go to the superclass unchanged; this class adds no behaviour.
     */
    public TypedValueAlt(int kind, Object content) {

        super(kind, content);
    }
}
