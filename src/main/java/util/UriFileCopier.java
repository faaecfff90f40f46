/*
 * Streams the bytes behind a content URI into a file through the app's content resolver, 8 KB at a
 * time, replacing whatever the target held before.
 */
package util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies what a content URI holds into a file; an existing file is replaced.
 */
public final class UriFileCopier {

    private UriFileCopier() {
    }

    public static void copy(Context context, Uri uri, File target) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The resolver can hand back null instead of a stream, so that case becomes an
            // IOException and callers handle a single failure type.
            if (in == null)
                throw new IOException("Cannot open " + uri);
            try (OutputStream out = new FileOutputStream(target)) {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
        }
    }
}
