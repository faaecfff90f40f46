/*
 * Hands its kind code and content object unchanged to the ExportWriterOrTableItem constructor.
 */
package camera;

import androidx.camera.core.impl.ExportWriterOrTableItem;

public final class TypedValueAlt extends ExportWriterOrTableItem {

    public TypedValueAlt(int kind, Object content) {

        super(kind, content);
    }
}
