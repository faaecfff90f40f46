/*
 * Lets the user edit one input form's title, destination and ordered field list, and saves the
 * edits without a save button. onCreate takes the form from AppConfiguration on a fresh start or
 * from the saved state bundle after recreation. If there is no form or editor, the screen closes
 * at once; otherwise it fills two text boxes and a drag list backed by FieldListAdapter.
 * buildFormFromViews and saveForm turn the view contents into a new snapshot and persist it.
 * Leaving by back or by pause triggers that save, and backPressed stops the pause after a back
 * press from saving a second time.
 */
package com.milerio.android.bluescanner.inputform.activity;

import app.config.AppConfiguration;
import app.inputform.forms.EditorRef;
import app.inputform.forms.FieldListAdapter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.milerio.android.bluescanner.inputform.FormEditor;
import com.milerio.android.bluescanner.inputform.FormError;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormException;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.office.R;
import com.woxthebox.draglistview.DragListView;

import java.io.IOException;
import java.util.ArrayList;

public class InputFormEditorActivity extends AppCompatActivity {

	// ============================================================================================
	// Fields
	// ============================================================================================

	private static final String KEY_STATE_FORM_EDITOR__INPUTFORM = "state_form_editor__inputform";
	private static final String KEY_STATE_FORM_EDITOR__EXPANDED_POSITION = "state_form_editor__expanded_position";

	/**
	 * Adapter position expanded on a fresh start; after recreation the position stored under
	 * KEY_STATE_FORM_EDITOR__EXPANDED_POSITION is used instead.
	 */
	public static final int INITIAL_POSITION = 0;

	/**
	 * Handle passed to the field list adapter.
	 */
	public final EditorRef helper = new EditorRef(this);

	/**
	 * Snapshot of the form being edited. It is replaced by the edited copy after each successful save.
	 */
	public InputForm form = null;

	public EditText titleField = null;
	public EditText destinationField = null;
	public DragListView fieldList = null;

	public FieldListAdapter fieldsAdapter = null;

	/**
	 * Set only by onBackPressed, after its save, so the onPause that follows skips a second
	 * identical save.
	 */
	public boolean backPressed = false;

	/**
	 * Set title and destinations from the views, and get the list of fields from the list adapter, then build a new
	 * form snapshot.
	 */
	public final InputForm buildFormFromViews() {
		// Works on a copy so that form keeps the last saved title, which saveForm compares against
		// to decide whether to rename the file.
		InputForm editedForm = form.getCopy();

		editedForm.getEditor()
				.setTitle(titleField.getText().toString());
		editedForm.getEditor()
				.setDestination(destinationField.getText()
						.toString());
		ArrayList<InputField> editedFields = fieldsAdapter.getFields();
		editedForm.getEditor()
				.setFields(editedFields);
		return editedForm;
	}

	/**
	 * Save the given editedForm to file, rename the file if the title changed, finally update the form pointer.
	 */
	public final void saveForm(InputForm editedForm) {
		try {

			FormEditor formEditor = editedForm.getEditor();

			if (formEditor != null) {
				// The field check runs before writing, so the file holds the checked fields.
				formEditor.selfCheckAndUpdateFields(this, true);
			}

			editedForm.save(this);

			// Also need to rename file!
			if ( !editedForm.getEditor()
					.getTitle()
					.equals(this.form.getEditor()
							.getTitle())) {
				editedForm.autoRenameFile(this);
				// Stores the renamed form in AppConfiguration again after autoRenameFile.
				AppConfiguration.getInstance()
						.saveInputForm(editedForm);
			}

			// Reached only when save did not throw. On IOException form keeps the old snapshot, so
			// the next attempt still compares titles against the last saved version.
			form = editedForm;

		} catch (IOException e) {
			// A failed write is reported as a toast only; the edits stay in the views and are
			// tried again on the next pause or back press.
			new InputFormException(FormError.IO_WRITE_FAILED, editedForm.getFile(), e).showToast(this);
		}
	}

	// ============================================================================================
	// Overrides
	// ============================================================================================

	@Override
	public final void onBackPressed() {

		// Make sure the user doesn't waste editing work, yet doesn't have to save manually.
		saveForm(buildFormFromViews());

		backPressed = true;
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int initialGroup = INITIAL_POSITION;

		if (savedInstanceState == null) {
			form = AppConfiguration.getInstance()
					.getInputForm();

			FormEditor formEditor = (form != null) ? form.getEditor() : null;
			if (formEditor != null) {
				formEditor.selfCheckAndUpdateFields(this, true);
			}

		} else {
			// After recreation, restores the snapshot written by onSaveInstanceState, which is the
			// last saved form and not the unsaved view text.
			this.form = savedInstanceState.getParcelable(KEY_STATE_FORM_EDITOR__INPUTFORM);
			initialGroup = savedInstanceState.getInt(KEY_STATE_FORM_EDITOR__EXPANDED_POSITION);
		}

		// Finishing here skips the layout, so every view field and fieldsAdapter stay null.
		if ((form == null) || (form.getEditor() == null)) {
			finish();
		} else {
			setContentView(R.layout.activity_inputform_editor);

			this.titleField = findViewById(R.id.activity_inputform_editor__edTitle);
			this.titleField.setText(form.getEditor()
					.getTitle());
			this.destinationField = findViewById(R.id.activity_inputform_editor__edDestination);
			this.destinationField.setText(form.getEditor()
					.getDestination());

			// Maintain the list of fields
			fieldList = findViewById(R.id.activity_inputform_editor__list_lvFields);

			// Drags move rows only vertically, which reorders the fields that getFields later
			// returns.
			fieldList.setCanDragHorizontally(false);
			fieldList.setLayoutManager(new LinearLayoutManager(this));
			DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
			fieldList.getRecyclerView()
					.addItemDecoration(divider);

			// helper gives the adapter a handle back to this activity; the add button below also
			// goes through it to create a field.
			fieldsAdapter = new FieldListAdapter(this, form, helper);
			// Restore the expanded position after a recreation.
			fieldsAdapter.selectPosition(initialGroup);

			fieldList.setAdapter(fieldsAdapter, false);

			findViewById(R.id.activity_inputform_editor__list_btAdd).setOnClickListener(v -> {
				helper.createNewFormField(fieldsAdapter);
			});

		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_inputform_edit, menu);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_inputform_edit_itShare) {

			form.share(this);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// A pause that is not caused by back, such as switching apps or rotating, still persists
		// the current text and field order.
		if ( !backPressed) {
			// Preserve current form edits unless onBackPressed already saved them.
			saveForm(buildFormFromViews());
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_STATE_FORM_EDITOR__INPUTFORM, form);

		// Saves the position of the selected item, looked up by its id, so the same row is
		// expanded again when onCreate calls selectPosition.
		long currentItemId = fieldsAdapter.selectedItemId;
		outState.putInt(KEY_STATE_FORM_EDITOR__EXPANDED_POSITION, fieldsAdapter.getPositionForItemId(currentItemId));
	}

}
