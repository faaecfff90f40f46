package app.scan2;

import app.camera.ModeRunnable;
import app.camera.PreviewUseCase;
import app.camera.TorchUseCase;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import app.futures.Resolver;

/**
 * The kind decides how target is cast. Kind 1 expects a PreviewUseCase, and any other kind expects
 * a TorchUseCase. A target of the other type fails with ClassCastException.
 */
public final class FlashModeCallable implements Resolver {

    public final boolean flag;
    public final Object target;
    public final int kind;

    public FlashModeCallable(final Object target, final boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public Object resolve(final Completer cancel) {
        switch (kind) {
            case 1: {
                PreviewUseCase preview = (PreviewUseCase) target;
                ModeRunnable runnable = new ModeRunnable(preview, flag, cancel);
                // The mode change runs later on the use case's executor. The returned string is
                // produced right after queuing.
                preview.executor.execute(runnable);
                return "enableExternalFlashAeMode";
            }
            default: {
                TorchUseCase torch = (TorchUseCase) target;
                boolean enable = flag;
                ModeRunnable runnable = new ModeRunnable(torch, cancel, enable);
                torch.executor.execute(runnable);
                return "enableTorch: " + enable;
            }
        }
    }
}
