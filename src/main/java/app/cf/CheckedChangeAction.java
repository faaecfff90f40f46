package app.cf;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.milerio.android.activity.WhatsNewActivity;
import vkp.e_2;
import app.adapters.c_2;

/**
 * Kinds 0 and 1 refresh the OK button of WhatsNewActivity. Any other kind treats target as a Chip.
 */
public final class CheckedChangeAction implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public final KeyEvent.Callback target;

    public CheckedChangeAction(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
            case 1:
                WhatsNewActivity whatsNewActivity = (WhatsNewActivity)this.target;
                whatsNewActivity.updateOkButton();
                break;
            default:
                boolean changed = false;
                Chip chip = (Chip)this.target;
                // Keeps the owning group's checked state in sync with the chip
                if (chip.f0 != null) {
                    e_2 controller = (e_2)((c_2)chip.f0).q;
                    if (isChecked) {
                        if (controller.a(chip))
                            changed = true;
                    } else if (controller.d(chip, controller.b)) {
                        changed = true;
                    }
                    // Calls c() only when a() or d() reports that the chip's membership changed.
                    if (changed)
                        controller.c();
                }
                // After the group update, the chip's own listener, if any, still receives the
                // event.
                if (chip.e0 != null)
                    chip.e0.onCheckedChanged(buttonView, isChecked);
                break;
        }
    }
}
