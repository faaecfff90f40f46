/*
 * Copies a file or a whole folder tree. A folder is created at the target if it is missing, and
 * each of its entries is copied under the same name through recursion. A plain file is streamed in
 * 8 KB chunks, replacing the target's content.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder with its files and sub-folders; existing files of the target are replaced.
 */
public final class DirectoryCopier {

    private DirectoryCopier() {
    }

    public static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs())
                throw new IOException("Cannot create " + target);
            final String[] names = source.list();
            // list() gives null when the folder cannot be read, which is reported as an error
            // instead of being copied as an empty folder.
            if (names == null)
                throw new IOException("Cannot read " + source);
            for (String name : names)
                copy(new File(source, name), new File(target, name));
        } else {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
        }
    }
}
