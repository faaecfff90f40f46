package helper;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * File picker of an activity: {@link #launcher} opens the system picker for a MIME type, and the
 * picked file is handed to the callback (nothing when the user cancels).
 */
public final class ApplicationCache {

    public interface PickCallback {
        void onPicked(Uri uri);
    }

    public final ActivityResultLauncher<String> launcher;

    public ApplicationCache(ComponentActivity activity, PickCallback callback) {
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                callback.onPicked(uri);
            }
        });
    }
}
