package app.cf;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.milerio.android.activity.WhatsNewActivity;

/**
 * Kinds 0 and 1 refresh the OK button of WhatsNewActivity.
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
                // The chip role (keeping a chip group's checked state in sync) is done by the
                // Material library's own chip group; nothing here creates such an action.
                break;
        }
    }
}
