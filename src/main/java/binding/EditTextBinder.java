package binding;

import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

/**
 * Sets up the editor of an EditTextPreference for the kind of value it takes; kind 3 is a
 * whole number that is not negative.
 */
public final class EditTextBinder implements EditTextPreference.OnBindEditTextListener {

    public final int kind;

    public EditTextBinder(final int kind) {
        this.kind = kind;
    }

    @Override
    public void onBindEditText(@NonNull final EditText editText) {
        if (kind == 3) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.setSelection(editText.getText().length());
    }
}
