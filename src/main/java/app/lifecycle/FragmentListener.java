package app.lifecycle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.hardware.HardwareScanners;
import app.hardware.ScanAction;

/**
 * Keeps HardwareScanners.actionStack in step with the dialogs of an activity: while a dialog is in
 * front, hardware results are dropped when the scanner types them into it as keyboard input.
 */
public final class FragmentListener extends FragmentManager.FragmentLifecycleCallbacks {
    public final int kind;
    public final HardwareScanners scanners;

    public FragmentListener(int kind, HardwareScanners scanners) {
        this.kind = kind;
        this.scanners = scanners;
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (f instanceof DialogFragment) {
            scanners.actionStack.push(ScanAction.IgnoreIfKeyboardIsSimulated);
        }
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (f instanceof DialogFragment && !scanners.actionStack.isEmpty()) {
            scanners.actionStack.pop();
        }
    }
}
