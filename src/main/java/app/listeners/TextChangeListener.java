package app.listeners;

import android.text.Editable;
import android.widget.EditText;

/**
 * EditTextWatcher calls this after every change, passing the watched field and its current text.
 */
public interface TextChangeListener {

    /**
     * Called after the text of an edit text changed.
     *
     * @param editText The editText that changed.
     * @param editable The changed text.
     */
    void onEditTextChanged(EditText editText, Editable editable);
}
