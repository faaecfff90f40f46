package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.cf.PageFragment;

/**
 * Forwards text changes of an edit text to a {@link TextChangeListener}.
 */
public final class EditTextWatcher implements TextWatcher {

    /**
     * Constructor for a new edit text watcher.
     *
     * @param editText the editText field for which this instance is listening
     * @param listener The listener of the edit text change
     */
    public EditTextWatcher(EditText editText, TextChangeListener listener) {
        this.editText = editText;
        // The listener must also be a PageFragment, or the cast fails. Only afterTextChanged
        // notifies it, once per edit, with the whole current text.
        this.listener = (PageFragment) listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onTextChanged(CharSequence charSquenece, int start, int before, int count) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void beforeTextChanged(CharSequence charSquenece, int start, int count, int after) {}

    /**
     * {@inheritDoc}
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        ((TextChangeListener) this.listener).onEditTextChanged(this.editText, editable);
    }

    /**
     * The field which is watched for changes.
     */
    public final EditText editText;

    /**
     * The listener for changes.
     */
    public final PageFragment listener;
}
