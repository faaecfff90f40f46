/*
 * Click handler that changes the activity's torchEnabled flag only after cameraManager.setTorch
 * succeeds, so the flag keeps matching the camera when switching fails. Afterwards the button
 * shows the icon of the opposite action: the off icon while the torch is on.
 */
package torch;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import app.scan.datawedge.IconLoader;

import java.io.IOException;

/**
 * The torch button of the ZXing capture screen: switches the torch and shows the icon of the
 * next state.
 */
public final class TorchToggleListener implements View.OnClickListener {

    public final CaptureActivityV2 activity;
    public final ImageView button;

    public TorchToggleListener(final CaptureActivityV2 activity, final ImageView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(final View v) {
        final boolean enable = !activity.torchEnabled;
        try {
            activity.cameraManager.setTorch(enable);
        } catch (IOException | RuntimeException e) {
            Log.w("CaptureActivityV2", "Failed to switch torch", e);
            // On failure the flag and icon stay as they were, so the next click tries the same
            // change again.
            return;
        }
        activity.torchEnabled = enable;
        button.setImageDrawable(IconLoader.loadDrawable(activity,
                enable ? R.drawable.zxing_flashlight_off : R.drawable.zxing_flashlight_on));
    }
}
