/*
 * Wizard page where the user types a pairing code by hand. updateState runs on every text change,
 * on the activity-created callback and on a back press. It enables Next only for an
 * eight-character entry and shows or hides the shared error message from WizardState. onStart
 * focuses the field and asks for the soft keyboard, and Next hands the raw text to the activity's
 * pairAddin.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.listeners.EditTextWatcher;
import app.listeners.TextChangeListener;
import app.scan.datawedge.TextViews;

public class EnterCodeFragment //
		extends WizardFragmentBase implements View.OnClickListener, TextChangeListener {

	public EditText codeField;

	public TextView errorView;

	public Button nextButton;

	public EnterCodeFragment() {
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.ready = true;
		updateState();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_wizard__pair_addin_enter_code, container, false);

		final TextView tvDescription = (TextView) v.findViewById(R.id.fragment_wizard__pair_addin_enterCode__tvDescriptionLoginEnterCode);
		if (tvDescription != null) {
			TextViews.setText(tvDescription, //
					getString(R.string.fragment_wizard__pair_addin_enterCode__tvDescription_text));
		}

		this.errorView = (TextView) v.findViewById(R.id.fragment_wizard__pair_addin_enterCode__tvErrorMsg);

		this.codeField = (EditText) v.findViewById(R.id.fragment_wizard__pair_addin_enterCode__edCode);
		// The watcher reports each edit back through onEditTextChanged, which keeps the Next
		// button in step with the text.
		this.codeField.addTextChangedListener(new EditTextWatcher(this.codeField, this));

		this.nextButton = (Button) v.findViewById(R.id.fragment_wizard__pair_addin_enterCode__btNext);
		this.nextButton.setOnClickListener(this);

		return v;
	}

	@Override
	public final void onStart() {
		super.onStart();
		this.ready = true;

		this.codeField.requestFocus();

		// getSystemService may return null, so it is checked before asking for the keyboard.
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// enable keyboard for manual code entering
			inputMethodManager.showSoftInput(this.codeField, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public final void onEditTextChanged(final EditText editText, final Editable textValue) {
		updateState();
	}

	@Override
	public final void onClick(final View v) {
		if (v == this.nextButton) {
			// The code is passed on exactly as typed, with no trimming or case change here.
			final String code = this.codeField.getText().toString();
			((WizardActivity) this.listener).pairAddin(code);
		}
	}

	@Override
	public final void onBackPressed() {
		updateState();
	}

	public final void updateState() {
		final WizardFragmentHost listener = (WizardFragmentHost) this.listener;
		final String errorMsg = ((WizardActivity) listener).state.errorMessage;

		// These null checks let updateState run before onCreateView has set the views.
		if (this.codeField != null && this.nextButton != null) {
			final String code = this.codeField.getText().toString();
			final int codeLength = code.length();
			// Only the length is checked here, not the characters: "1234ABCD" and "12 ab-cd" both
			// have 8 characters and enable Next, while the 7-character "1234ABC" leaves it
			// disabled.
			this.nextButton.setEnabled(codeLength == 8);
		}

		if (this.errorView != null) {
			this.errorView.setText(errorMsg);
			// TextUtils.isEmpty treats null and "" alike, so both the initial "" and a null set by
			// PairPresenter hide the view.
			this.errorView.setVisibility(TextUtils.isEmpty(errorMsg) ? View.GONE : View.VISIBLE);
		}
	}
}
