/*
 * Once a media scan completes, it deletes the stored file and asks the media scanner to scan that
 * file's path again. The scanned path and uri it receives are ignored.
 */
package feedback;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanCompletion implements MediaScannerConnection.OnScanCompletedListener {


    public MediaScanCompletion(Context context, File file) {
        this.file = file;
        this.context = context;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        String[] filesToScan = new String[1];
        File file = this.file;
        // The file is deleted before the new scan so that the scanner finds it gone.
        file.delete();
        filesToScan[0] = file.toString();
        MediaScannerConnection.scanFile(this.context, filesToScan, null, null);
    }

    public final File file;
    public final Context context;
}
