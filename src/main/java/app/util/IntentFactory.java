package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.capture.SaveAsParams;

/**
 * Builds the intents that hand a file of the app to other apps.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** A chooser to send the file (shared through the app's file provider) with a text. */
    public static Intent createShareIntent(Context context, SaveAsParams params, String extraText) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", params.file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(params.mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, params.fileName)
                .putExtra(Intent.EXTRA_TEXT, extraText)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(send, null);
    }
}
