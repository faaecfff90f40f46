package app.callbacks;

import app.wizard.WizardTargetsFragment;

/**
 * Delayed step chosen by kind. Kind 24: the press-back-again-to-exit time of the wizard's
 * targets page is over, so the next back press only shows the hint again.
 */
public final class ExitRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ExitRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 24) {
            ((WizardTargetsFragment) target).exitPending = false;
        }
    }
}
