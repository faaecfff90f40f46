/*
 * Export target that exportData builds for XLSX requests; each of its four overrides has an empty
 * body.
 */
package app.db.job;

import androidx.camera.core.impl.ExportWriterOrTableItem;

public final class XlsxExportWriter extends ExportWriterOrTableItem {
    public XlsxExportWriter(int kind, Object target) {
        super(kind, target);
    }

    @Override
    public void open() {
    }

    @Override
    public void addField(String value, String type) {
    }

    @Override
    public void endRow() {
    }

    @Override
    public void close() {
    }
}
