/*
 * Passes a kind code and any content object straight to its base constructor.
 */
package camera;

import androidx.camera.core.impl.ExportWriterOrTableItem;

public final class TypedValue2 extends ExportWriterOrTableItem {

    public TypedValue2(int kind, Object content) {

        super(kind, content);
    }
}
