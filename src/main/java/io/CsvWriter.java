package io;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes CSV records: fields joined by the separator, each enclosed in the quote character
 * (none when it is '\0'), with the quote and escape characters inside a field escaped.
 */
public final class CsvWriter {

    public final Writer out;
    public final char separator;
    public final char quote;
    public final char escape;

    public CsvWriter(Writer out, char separator, char quote, char escape) {
        this.out = out;
        this.separator = separator;
        this.quote = quote;
        this.escape = escape;
    }

    /** Writes one record, using the buffer to build the line. */
    public void writeNext(String[] fields, StringBuilder line) throws IOException {
        line.setLength(0);
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) line.append(separator);
            String field = fields[i] == null ? "" : fields[i];
            if (quote == '\0') {
                line.append(field);
                continue;
            }
            line.append(quote);
            for (int j = 0; j < field.length(); j++) {
                char c = field.charAt(j);
                if (c == quote || (c == escape && escape != '\0')) line.append(escape != '\0' ? escape : quote);
                line.append(c);
            }
            line.append(quote);
        }
        line.append('\n');
        out.write(line.toString());
    }

    public void close() throws IOException {
        out.close();
    }
}
