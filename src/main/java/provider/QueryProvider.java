package provider;

import android.database.Cursor;
import android.net.Uri;

/**
 * Queries one content provider with a single selection argument; close releases the provider.
 */
public interface QueryProvider {
    Cursor queryProvider(Uri uri, String[] projection, String[] selectionArgs);

    void close();
}
