package androidx.camera.core.impl;

import java.io.IOException;

/**
 * An app class with two roles. Kind 2: base of the history export targets; open() opens the
 * target, addField() adds a field of the current row, endRow() ends the row, close() closes it.
 * Kind 5: an item of the query-result table, whose content is {@link #value}.
 */
public class ExportWriterOrTableItem {

    public final int kind;
    /** Kind 2: the export request; kind 5: the item's content. */
    public final Object value;

    public ExportWriterOrTableItem(int kind, Object target) {
        this.kind = kind;
        this.value = target;
    }

    public void open() throws IOException {
    }

    public void addField(String value, String type) {
    }

    public void endRow() throws IOException {
    }

    public void close() throws IOException {
    }

    @Override
    public String toString() {
        return kind == 5 ? String.valueOf(value) : super.toString();
    }
}
