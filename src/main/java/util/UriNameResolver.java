package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * The file name a URI stands for: the display name a content provider gives, else the last path
 * segment; null when neither is known.
 */
public final class UriNameResolver {

    private UriNameResolver() {
    }

    public static String resolveName(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                    return cursor.getString(0);
            } catch (RuntimeException ignored) {
                // no provider name: fall back to the path
            }
        }
        return uri.getLastPathSegment();
    }
}
