package app.scan2;

import androidx.camera.camera2.internal.Camera2CameraControlImpl;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

/**
 * The kind decides what is switched on the camera control held in target: kind 1 the external
 * flash AE mode, any other kind the torch. A target of another type fails with ClassCastException.
 */
public final class FlashModeCallable implements CallbackToFutureAdapter.Resolver {

    public final boolean flag;
    public final Object target;
    public final int kind;

    public FlashModeCallable(final Object target, final boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public Object attachCompleter(final Completer cancel) {
        Camera2CameraControlImpl control = (Camera2CameraControlImpl) target;
        switch (kind) {
            case 1: {
                // The served camera library keeps the external flash AE switch to itself (no
                // public call), so the request completes without a change.
                cancel.set(null);
                return "enableExternalFlashAeMode";
            }
            default: {
                boolean enable = flag;
                // The control runs the change on its own executor; its outcome completes this one.
                Futures.propagate(control.enableTorch(enable), cancel);
                return "enableTorch: " + enable;
            }
        }
    }
}
