package util;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick a file; the activity gets its content URI in onActivityResult under the
 * given request code.
 */
public final class FileChooser {

    private FileChooser() {
    }

    public static void open(Activity activity, int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
