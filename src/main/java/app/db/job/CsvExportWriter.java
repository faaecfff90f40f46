/*
 * Writes exported history rows to a CSV file whose separator and text qualifier come from stored
 * preferences when open() runs. HistoryDatabase.exportData drives it: it presets the row buffer
 * and flags, calls open() once the query has a first row, then addField() for each value and
 * endRow() per record, and close() at the end or on failure. The writer field doubles as the open
 * flag: addField and endRow throw while it is null.
 */
package app.db.job;

import android.text.TextUtils;

import androidx.camera.core.impl.ExportWriterOrTableItem;

import app.config.AppConfiguration;
import io.CsvWriter;
import app.config.ScannerPreferences;
import app.prefs.PreferenceStore;
import app.util.SheetDelimiter;

import com.milerio.android.bluescanner.office.R;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * CSV target for exportData. addField() collects the fields of one row, endRow() writes the row,
 * and close() closes the file.
 */
public final class CsvExportWriter extends ExportWriterOrTableItem {
    /**
     * Fields of the row being built, in the order they were added; the constructor does not set
     * it, so exportData assigns an empty list before use.
     */
    public ArrayList<String> row;
    /**
     * Null whenever no file is open.
     */
    public CsvWriter writer;
    /**
     * True only when no text qualifier is configured; addField then writes each line break as the
     * two characters backslash and n.
     */
    public boolean escapeNewlines;

    public CsvExportWriter(int kind, Object target) {
        super(kind, target);
    }

    @Override
    public void open() throws IOException {
        char c;
        // Reopening closes the previous file first, so only one writer is held at a time.
        if (writer != null) {
            close();
        }
        PreferenceStore preferences = AppConfiguration.getInstance().prefs;
        String stringValue = preferences.getString(R.string.bluescanner_preferences_HISTORY_EXPORT_CSV_TEXT_QUALIFIER, ScannerPreferences.HISTORY_EXPORT_CSV_TEXT_QUALIFIER);
        // An empty qualifier setting becomes '\0', which is what turns newline escaping on.
        if (!TextUtils.isEmpty(stringValue)) {
            c = stringValue.charAt(0);
        } else {
            c = '\0';
        }
        escapeNewlines = c == '\0';
        String stringValue3 = preferences.getString(R.string.bluescanner_preferences_HISTORY_EXPORT_CSV_FIELD_SEPARATOR, ScannerPreferences.HISTORY_EXPORT_CSV_FIELD_SEPARATOR);
        // The stored separator goes through SheetDelimiter.parse and its first character is used;
        // an empty setting falls back to a comma.
        char charAt = !TextUtils.isEmpty(stringValue3) ? SheetDelimiter.parse(stringValue3).charAt(0) : ',';
        // The qualifier is passed as both the quote and the escape character, and the file comes
        // from the ExportRequest given to the constructor.
        writer = new CsvWriter(new FileWriter(((ExportRequest) this.value).file), charAt, c, c);
    }

    @Override
    public void addField(String value, String type) {
        if (writer == null) {
            throw new RuntimeException("Internal Error: File not open!");
        }
        boolean empty = TextUtils.isEmpty(type);
        ArrayList<String> arrayList = row;
        // Image fields never carry their data: a non-empty value becomes the placeholder <image>
        // and an empty one stays empty.
        if (!empty && type.startsWith("image")) {
            if (!TextUtils.isEmpty(value)) {
                arrayList.add("<image>");
            } else {
                arrayList.add("");
            }
        } else if (escapeNewlines) {
            arrayList.add(value.replace("\n", "\\n"));
        } else {
            arrayList.add(value);
        }
    }

    @Override
    public void endRow() throws IOException {
        CsvWriter csvWriter = writer;
        if (csvWriter == null) {
            throw new RuntimeException("Internal Error: File not open!");
        }
        // Fields are written in the order addField buffered them.
        String[] strArr = (String[]) row.toArray(new String[0]);
        try {
            // A write error is reported to the caller, and the buffer is still cleared so the
            // next row starts empty.
            csvWriter.writeNext(strArr, new StringBuilder(1024));
        } finally {
            row.clear();
        }
    }

    @Override
    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception unused) {
            } finally {
                // writer is cleared even when close throws, so close() is safe to call repeatedly.
                writer = null;
            }
        }
    }
}
