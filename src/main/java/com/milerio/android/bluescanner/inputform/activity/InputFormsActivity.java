/*
 * Lists the available input forms in grouped sections and lets the user select, create, import,
 * edit or delete them. A loader delivers a FormSnapshot to onResult(Object), which rebuilds the
 * flat adapter list of headers, form rows and an 'Add form' row, then checks the row of the form
 * stored in AppConfiguration. Selecting a row writes that form to AppConfiguration. Creating a
 * form and the protected row actions can require a password first; success arrives in
 * onResult(PasswordResult, Bundle) and sets configUnlocked. Deletion confirmations come back
 * through onDialogClick, which deletes the file, drops the snapshot entry and the row, then
 * renumbers. onResume also runs the legacy import and its one-time notice.
 */
package com.milerio.android.bluescanner.inputform.activity;

import actions.ActionRequest;

import adapters.FormListAdapter;

import app.config.AppConfiguration;
import app.config.LockConfig;
import app.config.ScannerPreferences;

import ui.dialog.BaseDialog;
import ui.dialog.DialogClickListener;

import app.inputform.forms.ActionItemAdapter;
import app.inputform.forms.ActionMenuListener;
import app.inputform.forms.AddAction;
import app.inputform.forms.DeleteFormDialog;
import app.inputform.forms.FormAction;
import app.inputform.forms.FormItemAdapter;
import app.inputform.forms.ItemLongClickListener;
import app.inputform.forms.ListItemFactory;

import helper.ApplicationCache;
import permissionsupport.DenialAction;
import permissionsupport.PermissionRequest;
import permissionsupport.PermissionRequester;

import app.listeners.ResultListener;

import app.common.TaggedHolder;

import app.history.LoaderProvider;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.dialog.PasswordConfigDialog;
import app.dialog.PasswordResult;
import app.dialog.PasswordResultListener;

import app.prefs.PreferenceStore;

import app.util.ExtraKeyBuilder;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.inputform.FormCategory;
import com.milerio.android.bluescanner.inputform.FormEditor;
import com.milerio.android.bluescanner.inputform.FormFileFormat;
import com.milerio.android.bluescanner.inputform.FormSnapshot;
import com.milerio.android.bluescanner.inputform.HtmlForm;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormException;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.inputform.ProcessState;
import com.milerio.android.bluescanner.inputform.StandardForm;
import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

public class InputFormsActivity extends AppCompatActivity
		implements ResultListener, DialogClickListener, PasswordResultListener {

	// ============================================================================================
	// Fields
	// ============================================================================================

	private static final String KEY_STATE_CONFIG_ALREADY_UNLOCKED = "STATE_CONFIG_ALREADY_UNLOCKED";

	public static final Logger LOG = LoggerProvider.getLogger("InputFormsActivity");

	/**
	 * Extra key carrying an InputForm to select.
	 */
	public static final String SELECT_FORM_EXTRA = ExtraKeyBuilder.build(InputFormsActivity.class, "EXTRA_SELECT_FORM");

	/**
	 * Extra key to trigger form creation.
	 */
	public static final String CREATE_NEW_EXTRA = ExtraKeyBuilder.build(InputFormsActivity.class, "EXTRA_CREATE_NEW");

	/**
	 * Set by launch: true only when the caller is PreferencesActivity while settings are locked;
	 * onCreate copies it into configUnlocked.
	 */
	public static final String CONFIG_ALREADY_UNLOCKED_EXTRA = //
			ExtraKeyBuilder.build(InputFormsActivity.class, "EXTRA_CONFIG_ALREADY_UNLOCKED");

	public ApplicationCache filePicker;

	public final AppConfiguration formManager = AppConfiguration.getInstance();

	/**
	 * Once true, isPasswordRequired returns false. It is kept across recreation through
	 * KEY_STATE_CONFIG_ALREADY_UNLOCKED.
	 */
	public boolean configUnlocked = false;

	/**
	 * Read from CREATE_NEW_EXTRA on a fresh start. It is cleared by whichever comes first with
	 * loaded forms: onResult or onResume.
	 */
	public boolean pendingCreate = false;

	public ListView listView = null;
	public FormListAdapter listAdapter = null;

	/**
	 * Delivers loaded snapshots to onResult(Object) and list resets to onReset.
	 */
	public final LoaderProvider observer = new LoaderProvider(2, this, this);

	// ============================================================================================
	// Static or Private
	// ============================================================================================

	public static void launch(Activity activity, Intent intent) {
		// Copies all extras of the given intent, such as SELECT_FORM_EXTRA or CREATE_NEW_EXTRA,
		// into the start intent.
		Intent showIntent = new Intent(activity, InputFormsActivity.class);
		if (intent != null) {
			showIntent.putExtras(intent);
		}

		LockConfig config = AppConfiguration.getInstance().lockConfig;

		// Coming from locked settings, the config counts as unlocked already.
		boolean requestingSettings = (activity instanceof PreferencesActivity) && config.isSettingsLocked();

		// Example: started from PreferencesActivity with settings locked, requestingSettings is
		// true, so the screen starts directly and unlocked even if form selection is locked. From
		// elsewhere with form selection locked, the start goes through the password dialog.
		boolean requestingEditor = !requestingSettings && config.isFormSelectionLocked();

		showIntent.putExtra(CONFIG_ALREADY_UNLOCKED_EXTRA, requestingSettings);
		if (requestingEditor) {
			PasswordConfigDialog.showStartIntent(activity, showIntent);
		} else {
			activity.startActivity(showIntent);
		}
	}

	/**
	 * @return <code>true</code> when no fields are defined in current {@link InputForm#getEditor()}.
	 */
	public final boolean warnIfNoFields() {
		InputForm currentForm = formManager.getInputForm();
		FormEditor formEditor = (currentForm != null) ? currentForm.getEditor() : null;
		// A missing form or editor counts as having fields, so back is blocked only for a form
		// whose field list is known to be empty.
		boolean nofields = (formEditor != null) && formEditor.getFields()
				.isEmpty();
		if (nofields) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			String title = getString(R.string.activity_inputform_editor__dialog_noFields_title);
			dialog.setTitle(title);
			dialog.setMessage(getString(R.string.activity_inputform_editor__dialog_noFields_message));

			dialog.setPositiveButton(R.string.commons_button_ok, null);
			dialog.show();
		}
		return nofields;
	}

	public final void createNewForm() {
		try {
			FormFileFormat form = FormFileFormat.createNew(getString(R.string.inputform_title_new));
			// New forms start with a barcode field.
			form.addField(new InputField(InputFormsActivity.this, FieldType.BARCODE));

			int newIndex = -1;
			FormListAdapter adapter = listAdapter;
			// newIndex starts as the number of custom forms before the add. The custom header sits
			// at position 0, so the new row lands right after the last custom form. Example: 2
			// custom forms at positions 1 and 2, so the new form goes to position 3 and is
			// numbered 3.
			if (adapter.snapshot != null) {
				newIndex = ((ArrayList<?>) adapter.snapshot.customForms.tertiary)
						.size();
				if (adapter.snapshot.customForms.add(form)) {
					newIndex = newIndex + 1;
					adapter.insert(new FormItemAdapter(form, newIndex), newIndex);
				} else {
					newIndex = -1;
				}
			}
			if (newIndex != -1) {
				// Committing writes the form to AppConfiguration, which InputFormEditorActivity
				// reads in onCreate, so the editor opens on the new form.
				if (selectForm(newIndex, true, true) != null) {
					startActivity(new Intent(InputFormsActivity.this, InputFormEditorActivity.class));
				}
			}

			// Cancel a pending legacy import prompt
			InputFormManager formManager = InputFormManager.getInstance();
			// Runs even when the new form could not be inserted, as long as no exception was
			// thrown.
			if (formManager.getImportState() == ProcessState.PENDING) {
				formManager.setImportState(ProcessState.CANCELED);
			}
		} catch (InputFormException e) {
			// Creation failures are only logged and shown as a short toast; the list is left
			// unchanged.
			LOG.warn("Create new input form failed: %s", e.getMessage());
			Toast.makeText(InputFormsActivity.this, R.string.internal_error_cannot_create_form, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public final void showFormDialog(int clickedPosition) {
		int selectedPosition = listView.getCheckedItemPosition();
		// The clicked position and the row checked now are both stored. onDialogClick compares
		// them to tell whether the current selection is being deleted.
		DeleteFormDialog dialog = new DeleteFormDialog(0);
		Bundle arguments = new Bundle();
		arguments.putInt("ARG_POSITION", clickedPosition);
		arguments.putInt("ARG_SELECTED", selectedPosition);
		dialog.setArguments(arguments);
		dialog.showIfAlive(this);
	}

	@Override
	public final void onReset() {
		// Empties the list when the loader resets; listAdapter is null before onCreate has set it.
		if (listAdapter != null) {
			listAdapter.clear();
		}
	}

	public final void requestNewForm() {
		if (isPasswordRequired()) {
			PasswordConfigDialog.showPrompt(this, ActionRequest.create(FormAction.NEW, -1));
		} else {
			createNewForm();
		}
	}

	/**
	 * Returns true only when all of these hold: not yet unlocked, form selection not locked
	 * (launch already prompts in that case), the lock config is enabled, and
	 * LOCK_CONFIG_FORM_EDITOR is on. That preference defaults to the resource boolean.
	 */
	public final boolean isPasswordRequired() {
		if ( !configUnlocked) {
			if ( !formManager.lockConfig.isFormSelectionLocked()) {
				LockConfig config = formManager.lockConfig;
				PreferenceStore store = config.prefs;
				boolean lockDefault = store.context.getResources()
						.getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_FORM_EDITOR);
				if (config.isEnabled()) {
					String key = ScannerPreferences.LOCK_CONFIG_FORM_EDITOR;
					if (store.sharedPreferences.getBoolean(key, lockDefault)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final void onResult(Object data) {
		// Builds positions as: custom header, custom forms, the 'Add form' row, then the uploaded
		// header and forms if any, then one header per standard category. Example: 2 custom forms
		// and 1 uploaded form give 0 header, 1–2 custom, 3 add, 4 header, 5 uploaded.
		// onDialogClick relies on this layout.
		final FormSnapshot snapshot = (FormSnapshot) data;
		final FormListAdapter adapter = listAdapter;
		if (adapter != null) {
			adapter.snapshot = snapshot;
			int position;
			final ArrayList<ListItemFactory> list = new ArrayList<>();

			// === Deletable Forms === //
			position = 1; // Starting on top
			// The unchecked casts assume the snapshot holders keep lists of these types in
			// tertiary.
			final ArrayList<FormFileFormat> custom = (ArrayList<FormFileFormat>) snapshot.customForms.tertiary;
			// Categories for custom forms
			final String categoryTitle = adapter.getContext().getString(R.string.activity_inputforms__list_category_custom);
			list.add(new ActionItemAdapter(categoryTitle));
			for (FormFileFormat form : custom) {
				list.add(new FormItemAdapter(form, position++));
			}
			// Add 'Add form' button to the list (end of custom forms)
			ActionItemAdapter addItem = new ActionItemAdapter();
			addItem.data = AddAction.ADD_FORM;
			list.add(addItem);

			// === Uploaded Forms === //
			position = 1; // Restarting numbers for uploaded forms
			final ArrayList<HtmlForm> uploaded = (ArrayList<HtmlForm>) snapshot.uploadedForms.tertiary;
			// An empty uploaded group gets no header at all, unlike the custom group, whose header
			// and add row are always present.
			if ( !uploaded.isEmpty()) {
				// Categories for uploaded forms
				final String categoryUploaded = adapter.getContext()
						.getString(R.string.activity_inputforms__list_category_uploaded);
				list.add(new ActionItemAdapter(categoryUploaded));
				for (HtmlForm form : uploaded) {
					list.add(new FormItemAdapter(form, position++));
				}
			}

			// === Standard Forms === //
			position = 1; // Restarting numbers for each group
			final ArrayList<StandardForm> standard = snapshot.standardForms.forms;
			if ( !standard.isEmpty()) {
				FormCategory category = null;
				for (StandardForm form : standard) {
					// Categories for standard forms
					if (form.formType.getCategory() != category) {
						category = form.formType.getCategory();
						String title = category.getLabel(adapter.getContext());
						list.add(new ActionItemAdapter(title));

						position = 1; // Restart numbers for each group
					}
					list.add(new FormItemAdapter(form, position++));
				}
			}
			// Replaces the whole list, so a reload discards rows inserted locally by createNewForm
			// or removed by onDialogClick.
			adapter.clear();
			adapter.addAll(list);
		}

		// Rows may have moved, so the checked row is matched again against the stored form.
		updateSelection();

		// Create a form if the launching intent requested it.
		if (pendingCreate) {
			pendingCreate = false;
			requestNewForm();
		}
	}

	/**
	 * Re-sync the listView selection with the input form selected in {@link AppConfiguration}.
	 */
	public final void updateSelection() {

		InputForm currentForm = formManager.getInputForm();

		// Stays INVALID_POSITION when no form is stored or none of the rows equals it. selectForm
		// is called with commit false, so AppConfiguration is not changed here.
		int targetIndex = AdapterView.INVALID_POSITION;
		final FormListAdapter adapter = listAdapter;
		if (currentForm != null) {
			// Stops at the first row whose form equals the stored one.
			for (int index = 0; index < adapter.getCount() && targetIndex == AdapterView.INVALID_POSITION; index++) {
				if (currentForm.equals(adapter.getForm(index))) {
					targetIndex = index;
				}
			}
		}
		this.selectForm(targetIndex, false, true);
	}

	/**
	 * @return the InputForm at the given index, or null
	 */
	public final InputForm selectForm(int index, boolean commit, boolean scroll) {
		// Checks and optionally scrolls before looking up the form, so header rows can also be
		// checked.
		listView.setItemChecked(index, true);
		if (scroll) {
			listView.smoothScrollToPosition(index);
		}
		final InputForm form = listAdapter.getForm(index);
		// Only commit stores the choice; rows without a form return null and store nothing.
		if (commit && form != null) {
			formManager.saveInputForm(form);
		}
		return form;
	}

	public final boolean showContextMenu(int position) {
		final FormListAdapter adapter = listAdapter;
		InputForm form = adapter.getForm(position);
		// Editable forms get Edit and Export HTML; custom forms get Delete and Export. With both
		// flags the order is Edit, Delete, Export, Export HTML. Forms with neither flag get no
		// menu, and false is returned.
		boolean editable = form.isEditable();
		boolean deletable = form.isCustom();
		if ( !deletable && !editable) {
			return false;
		}

		final ArrayList<CharSequence> options = new ArrayList<>();
		if (editable) {
			options.add(getString(R.string.activity_inputforms__context_menu_edit));
		}
		if (deletable) {
			options.add(getString(R.string.activity_inputforms__context_menu_delete));
		}

		if (deletable) {
			options.add(getString(R.string.activity_inputforms__context_menu_export));
		}
		if (editable) {
			options.add(getString(R.string.activity_inputforms__context_menu_exportHtml));
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		CharSequence[] items = options.toArray(new CharSequence[0]);
		// The listener receives the editable flag and the position because the item indices change
		// with the flags.
		ActionMenuListener listener = new ActionMenuListener(this, editable, position);
		dialog.setItems(items, listener);
		dialog.show();

		return true;
	}

	// ============================================================================================
	// DialogClickListener
	// ============================================================================================

	@Override
	public final void onDialogClick(BaseDialog dialog, DialogInterface dlg, int which) {
		if (dialog instanceof DeleteFormDialog) {

			DeleteFormDialog myFragment = (DeleteFormDialog) dialog;

			// ARG_POSITION is the row the user asked to delete; ARG_SELECTED is the row that was
			// checked when the dialog was built.
			int selectedIndex = myFragment.requireArguments().getInt("ARG_POSITION");
			int currentIndex = myFragment.requireArguments().getInt("ARG_SELECTED");

			// Update table
			boolean ok = false;
			boolean removeHeader = false;

			FormListAdapter adapter = listAdapter;

			ListItemFactory selectedItem = adapter.getItem(selectedIndex);
			// Only rows of view type 0 are treated as form rows; any other row, or a missing
			// snapshot, leaves ok false and only re-syncs the selection.
			if (adapter.snapshot != null && selectedItem.getViewType() == 0) {
				switch (((FormItemAdapter) selectedItem).editor.getType()) {

					case HTML: {

						// Uploaded forms follow the custom forms, the 'Add form' button and two headers
						int uploadedIndex = selectedIndex - ((ArrayList<?>) adapter.snapshot.customForms.tertiary)
								.size() - 3;

						// Check whether header has to be removed
						removeHeader = ((ArrayList<?>) adapter.snapshot.uploadedForms.tertiary)
								.size() == 1;

						TaggedHolder uploadedForms = adapter.snapshot.uploadedForms;
						if (uploadedIndex >= 0) {
							ArrayList<?> forms = (ArrayList<?>) uploadedForms.tertiary;
							if (uploadedIndex < forms.size()) {
								InputForm form = (InputForm) forms.get(uploadedIndex);
								InputFormManager.logger.info("UploadedForms.remove(): " + form.getTitle());
								// The snapshot entry is removed only when the file deletion
								// succeeds; otherwise ok stays false and the row remains.
								if (form.deleteFile(((InputFormManager) uploadedForms.owner).context)) {
									forms.remove(uploadedIndex);
									ok = true;
								}
							}
						}

						break;
					}

					case JSON: {

						// Custom forms follow the first header
						int customIndex = selectedIndex - 1;

						TaggedHolder customForms = adapter.snapshot.customForms;
						if (customIndex >= 0) {
							ArrayList<?> forms = (ArrayList<?>) customForms.tertiary;
							if (customIndex < forms.size()) {
								InputForm form = (InputForm) forms.get(customIndex);
								InputFormManager.logger.info("CustomForms.remove(): " + form.getTitle());
								if (form.deleteFile(((InputFormManager) customForms.owner).context)) {
									forms.remove(customIndex);
									ok = true;
								}
							}
						}

						break;
					}

					default:
						break;
				}
			}

			if (ok) {
				adapter.remove(selectedItem);

				// Change numbers in model
				int currentNumber = 0;
				// Every row of type 0 gets the next number within its group; any other row, header
				// or 'Add form', resets the count. Example: deleting custom form 1 of 3 renumbers
				// the remaining two as 1 and 2.
				for (int i = 0; i < adapter.getCount(); i++) {

					// Renumber form items, headers restart the numbering
					if (adapter.getItemViewType(i) == 0) {
						FormItemAdapter item = (FormItemAdapter) adapter.getItem(i);
						++currentNumber;
						item.index = currentNumber;
					} else {
						currentNumber = 0;
					}
				}

				// Remove the now empty header
				if (removeHeader) {
					// After the row is removed, the uploaded header sits at selectedIndex − 1,
					// because the lone uploaded row came directly after it.
					adapter.remove(adapter.getItem(selectedIndex - 1));
				}
			}

			// If we deleted the current selection, clear the selected form
			if (ok && selectedIndex == currentIndex) {
				formManager.saveInputForm(null);
				updateSelection();

			} else {
				// Deleted a non-current entry: Update accordingly
				updateSelection();
			}
		}
	}

	// ============================================================================================
	// Overrides
	// ============================================================================================

	@Override
	public final void onBackPressed() {
		// Make sure the user doesn't start scanning an empty table, accidentally.
		if ( !warnIfNoFields()) {
			super.onBackPressed();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// In case we are coming from an Intent with a preselected InputForm ...
			InputForm select = getIntent().getParcelableExtra(SELECT_FORM_EXTRA);
			// Stored before the list is built, so the later selection syncs check this form.
			if (select != null) {
				AppConfiguration.getInstance()
						.saveInputForm(select);
			}
			pendingCreate = getIntent().getBooleanExtra(CREATE_NEW_EXTRA, false);

			configUnlocked = getIntent().getBooleanExtra(CONFIG_ALREADY_UNLOCKED_EXTRA, false);
		} else {
			// After recreation a create request is never repeated, because pendingCreate is not
			// saved in the bundle.
			pendingCreate = false;
			configUnlocked = savedInstanceState.getBoolean(KEY_STATE_CONFIG_ALREADY_UNLOCKED);
		}

		observer.initLoader(this);

		// Prepare adapter before we sync the selection below !

		setContentView(R.layout.activity_inputforms);

		listView = (ListView) findViewById(R.id.activity_inputforms__lvForms);
		listAdapter = new FormListAdapter(this, this);
		listView.setAdapter(listAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Click selects a form
		listView.setOnItemClickListener((parent, view, position, id) -> selectForm(position, true, false));
		// Click-and-hold should show context menu
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		// The loaded forms arrive later in onResult, which runs this sync again.
		updateSelection();

		// File picker for importing forms
		filePicker = new ApplicationCache(this, uri -> InputFormManager.getInstance().importForm(uri));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_inputforms, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.menu_inputforms_itImport:
				// The picker accepts any MIME type.
				filePicker.launcher.launch("*/*");
				return true;

			case R.id.menu_inputforms_itCreate:
				requestNewForm();
				return true;
		}

		// Menu items not handled here report false without calling the superclass.
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Start legacy import
		InputFormManager formManager = InputFormManager.getInstance();
		// Runs on every resume; the notice below appears only once.
		formManager.importFromExternalStorage();

		// Check if the user was notified of legacy import result
		{
			final String preferenceKey = ScannerPreferences.INPUTFORM_LEGACY_IMPORT_NOTIFIED;
			final Boolean defaultValue = Boolean.FALSE;
			final PreferenceStore preferences = formManager.preferences;
			// The notified flag is set whatever the import state is. If the import is still
			// running on that resume, a later failure shows no dialog.
			final boolean notify = !preferences.getBoolean(preferenceKey, defaultValue);
			if (notify) {
				switch (formManager.getImportState()) {

					case FAILED: {
						DialogFragment dialog = new LegacyImportFailedDialog();
						// The dialog is skipped when the activity is already finishing or
						// destroyed.
						if ( !isFinishing() && !isDestroyed()) {
							dialog.show(getSupportFragmentManager(), "dlg_legacy_import_failed");
						}
						break;
					}

					case PENDING: {
						// While the import waits for storage access, READ_EXTERNAL_STORAGE is
						// requested with a rationale. On denial, the DENIAL_UNDO_HINT action is
						// used.
						final PermissionRequester requester = new PermissionRequester();
						final PermissionRequest request = new PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE);
						request.rationaleResId = R.string.application_permissions_rationale_importLegacyForms;
						request.showRationale = true;
						request.deniedAction = DenialAction.DENIAL_UNDO_HINT;
						requester.add(request);

						requester.start(this);
						break;
					}

					default:
						break;
				}
				// Only notify once!
				preferences.putBoolean(preferenceKey, true);
			}
		}

		// Reloads the forms on each resume, so changes made in the editor or by an import show up.
		observer.restartLoader(this);

		// Create a form if requested and the forms are already loaded.
		if (pendingCreate && listAdapter.snapshot != null) {
			pendingCreate = false;
			requestNewForm();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keep track of unlocked config for the entire session
		outState.putBoolean(KEY_STATE_CONFIG_ALREADY_UNLOCKED, configUnlocked);
	}

	// ============================================================================================
	// Implement PasswordResultListener
	// ============================================================================================

	@Override
	public final void onResult(PasswordResult result, Bundle extras) {
		// The extras hold the FormAction ordinal under "action" and the list position under
		// "position"; results other than PASSWORD_PROMPT_SUCCESS do nothing.
		final FormAction action = FormAction.values()[extras.getInt("action")];
		int position = extras.getInt("position");
		switch (result) {
			case PASSWORD_PROMPT_SUCCESS:
				switch (action) {
					case NEW:
						createNewForm();
						break;
					case EDIT:
						// The form is committed to AppConfiguration before the editor starts,
						// because the editor reads it from there.
						if (selectForm(position, true, false) != null) {
							startActivity(new Intent(InputFormsActivity.this, InputFormEditorActivity.class));
						}
						break;
					case DELETE:
						showFormDialog(position);
						break;

					default:
						break;
				}
				// Remember the unlock for this activity.
				configUnlocked = true;
				break;

			default:
				break;
		}
	}

	// ============================================================================================
	// Internals: LegacyImportFailedDialog
	// ============================================================================================

	/**
	 * Shown when the legacy import failed. It displays the path where users may look for their forms, for manual
	 * import.
	 */
	public static class LegacyImportFailedDialog extends DialogFragment {

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			InputFormManager formManager = InputFormManager.getInstance();
			AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
			dialog.setTitle(R.string.inputform_legacyExternalStorage_importFailed_title);

			// The context comes from InputFormManager and is cast to TApplication.
			TApplication application = (TApplication) formManager.context.getApplicationContext();

			// The path shown is the external storage root, then the folder named by the product
			// string resource, then "Custom Forms".
			File legacyStore = new File(Environment.getExternalStorageDirectory(),
					application.getString(R.string.commons_MOAS_product_namefolder));
			File customForms = new File(legacyStore, "Custom Forms");
			dialog.setMessage(getString(R.string.inputform_legacyExternalStorage_importFailed_message,
					customForms.getAbsolutePath()));

			dialog.setPositiveButton(R.string.commons_button_ok, null);

			return dialog.create();
		}

	}

}
