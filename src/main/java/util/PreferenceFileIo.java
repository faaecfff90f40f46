package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves settings files between the app's files and documents the user picks.
 */
public final class PreferenceFileIo {

    private PreferenceFileIo() {
    }

    /** Opens the document picker for an XML settings file; the result comes with the request code. */
    public static void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Creates the file (and its folder) if it does not exist. */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create the folder " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create the file " + path);
        }
    }

    /** Copies the picked document into the file. */
    public static void importFromUri(Context context, Uri source, File target) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot open " + source);
            }
            copy(in, out);
        }
    }

    /** Copies the file into the document the user chose. */
    public static void exportToUri(Context context, File source, Uri target) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = context.getContentResolver().openOutputStream(target)) {
            if (out == null) {
                throw new IOException("Cannot open " + target);
            }
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }
}
