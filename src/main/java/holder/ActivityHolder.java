package holder;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.milerio.android.bluescanner.office.R;

import app.dialog.OnDialogClickListener;

/**
 * Create buttons of the Google pickers, chosen by kind: 5 asks for the title of a new sheet, 6 for
 * the title of a new spreadsheet; OK hands the title to OnDialogClickListener (modes 2 and 3).
 */
public final class ActivityHolder implements View.OnClickListener {

    public final int kind;
    public final Activity target;

    public ActivityHolder(int kind, Activity target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        EditText title = new EditText(target);
        new AlertDialog.Builder(target)
                .setTitle(kind == 5 ? R.string.microsheets_dialog__createSheet_title : R.string.microsheets_dialog__createSpreadsheet_title)
                .setView(title)
                .setPositiveButton(R.string.commons_button_ok, new OnDialogClickListener(kind == 5 ? 2 : 3, this, title))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
