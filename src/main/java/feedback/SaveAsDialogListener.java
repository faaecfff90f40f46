/*
 * Acts on a save-or-share choice. Item 0 opens FileSaveAsActivity with the save parameters, item 1
 * starts a share intent built by IntentFactory with the default name, and any other index launches
 * nothing. When no activity can handle the intent, a short toast is shown; the dialog is dismissed
 * in every case.
 */
package feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.capture.SaveAsParams;

import com.milerio.android.activity.result.FileSaveAsActivity;

import app.util.IntentFactory;

public final class SaveAsDialogListener implements DialogInterface.OnClickListener {
    public SaveAsDialogListener(Context context, SaveAsParams params, String description, String defaultName) {
        this.context = context;
        this.saveParams = params;
        this.defaultName = defaultName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        Intent intent;
        Context context = this.context;
        SaveAsParams params = this.saveParams;
        if (i == 0) {
            intent = new Intent(context, FileSaveAsActivity.class);
            intent.putExtra("SAVE_PARAMS", params);
        } else if (i == 1) {
            intent = IntentFactory.createShareIntent(context, params, this.defaultName);
        } else {
            intent = null;
        }
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, com.milerio.android.bluescanner.office.R.string.commons_toast_cannot_resolve_activity, 0).show();
            }
        }
        // The dismiss call sits outside the try, so the dialog closes even when the launch fails
        // or no intent was built.
        dialogInterface.dismiss();
    }

    public final Context context;
    public final SaveAsParams saveParams;
    public final String defaultName;
}
