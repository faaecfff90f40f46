package app.billing.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

import ui.dialog.BaseDialog;

/**
 * Dialog that asks for an activation key. The typed text survives dialog recreation through the
 * "KEY" bundle entry.
 */
public class ActivationKeyDialog extends BaseDialog {

    public EditText activationKeyInput = null;

    @Override
    public final String getDialogTag() {
        return "dlg_activation_key";
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // buildDialog reads this "KEY" entry back when it rebuilds the dialog. This needs it to have run
        // first, because activationKeyInput is null until then.
        bundle.putString("KEY", this.activationKeyInput.getText().toString());
    }

    @Override
    public final Dialog buildDialog(Bundle state) {
        FragmentActivity context = this.requireActivity();

        // Linear layout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Edit text field for the activation key
        EditText input = new EditText(context);
        // findViewById below uses id 100, so the two values must match.
        input.setId(100);
        // Typed letters are capitalised and no suggestions are offered.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        linearLayout.addView(input);

        TextView description = new TextView(context);
        description.setText(R.string.commons_billing_activation_dialog_text);
        linearLayout.addView(description);

        // 25 dp converted to pixels with the system display metrics, then truncated. For example,
        // density 1.0 gives 25 px and density 2.0 gives 50 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Resources.getSystem().getDisplayMetrics());
        linearLayout.setPadding(dp, 0, dp, 0);

        // Keep a reference to the input field
        this.activationKeyInput = (EditText) linearLayout.findViewById(100);

        // A fresh dialog starts with an empty field. A recreated dialog restores the key that
        // onSaveInstanceState saved.
        if (state == null) {
            this.activationKeyInput.setText(null);
        } else {
            String activationKey = state.getString("KEY");
            this.activationKeyInput.setText(activationKey, TextView.BufferType.EDITABLE);
        }

        // Dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
        builder.setTitle(this.getString(R.string.commons_billing_activation_dialog_title));
        builder.setView(linearLayout);
        // Only OK is passed to this dialog's click handling, and Cancel just dismisses.
        builder.setNegativeButton(R.string.commons_button_cancel, null);
        builder.setPositiveButton(R.string.commons_button_ok, this);

        // Create dialog
        AlertDialog alertDialog = builder.create();
        // Touching outside the dialog does not dismiss it, so a half-typed key is not lost.
        alertDialog.setCanceledOnTouchOutside(false);

        // request focus and show the soft keyboard
        this.activationKeyInput.requestFocus();
        // The field already has focus, so the keyboard opens together with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return alertDialog;
    }
}
